/*
 * Callback run after the login frame switches the application locale.
 */
package com.melmetra.login.frame;

public interface LocaleChangeListener {
   void localeChanged();
}
