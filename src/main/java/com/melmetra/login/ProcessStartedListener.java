package com.melmetra.login;

/**
 * Callback told that the client has started, and whether it runs in a new process (false: in
 * the loader's JVM).
 */
public interface ProcessStartedListener {

   void handleProcessStartedEvent(boolean inNewProcessStarted);

}
