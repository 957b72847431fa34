/*
 * Checked exception carrying a message, a cause or both, with no state of its own.
 */
package com.melmetra.login.process;

@SuppressWarnings("serial")
public class StartProcessException extends Exception {

	public StartProcessException(String message) {
		super(message);
	}
	
	public StartProcessException(Throwable x) {
		super(x);
	}

	public StartProcessException(String message, Throwable x) {
		super(message, x);
	}
}
