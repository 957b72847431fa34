/*
 * Pair of calls that block user input and later unblock it.
 */
package com.melmetra.login.ui.dialog;

public interface InputBlocker {

	public void block();

	public void unblock();

}
