package com.melmetra.login.ui.dialog;

/**
 * These events are triggered from {@link InxDialog}.
 * 
 */
public interface InxDialogListener {

	/**
	 * Inform the listener that the dialog is about to be shown.
	 */
	void show();

	/**
	 * Inform the listener that the dialog has been cancelled.
	 */
	void canceled();

	/**
	 * Inform the listener that the dialog has been finished.
	 */
	void finished();

	/**
	 * Ask the listener, wether the dialog should be finished.
	 * 
	 * @return true, if the dialog should be finished. False if otherwise.
	 */
	boolean willFinish();

	/**
	 * Ask the listener, wether the dialog should be canceled.
	 * 
	 * @return true, if the dialog should be canceled. False if otherwise.
	 */
	boolean willCancel();
}
