package com.melmetra.login.ui.dialog;

/**
 * Adapter for {@link InxDialogListener} with empty default implementations.
 * 
 */
public class InxDialogAdapter implements InxDialogListener {

	@Override
	public void show() {
	}

	@Override
	public void canceled() {
	}

	@Override
	public void finished() {
	}

	@Override
	public boolean willFinish() {
		// Returning true by default lets the dialog finish.
		return true;
	}

	@Override
	public boolean willCancel() {
		// Returning true by default lets the dialog cancel.
		return true;
	}

}
