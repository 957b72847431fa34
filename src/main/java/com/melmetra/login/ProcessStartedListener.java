package com.melmetra.login;

/**
 * Callback told whether a started process came up successfully.
 */
public interface ProcessStartedListener {

   void handleProcessStartedEvent(boolean success);

}
