/*
 * Frame callbacks to show a warning or an error about a URL and to clear the password.
 */
package com.melmetra.login.frame;

public interface LoginFrameWrapper {

   void showWarning(String url, final String title);

   void showError(String url, final String error);

   void resetPassword();

}
