package com.melmetra.login.ui.dialog;

import javax.swing.Action;

public class ButtonActions {

	/**
	 * The type decides which of ok, cancel and misc is meaningful. The others stay null.
	 */
	enum Type {
		OK, OK_CANCEL, MISC
	}

	/**
	 * Builds a bar with addidtional buttons
	 */
	public static ButtonActions buildMisc(Action[] misc) {
		ButtonActions ba = new ButtonActions(Type.MISC);
		// The array is stored as given, without copying.
		ba.misc = misc;
		return ba;
	}

	/**
	 * Builds only an ok button.
	 */
	public static ButtonActions buildOk(Action ok) {
		ButtonActions ba = new ButtonActions(Type.OK);
		ba.ok = ok;
		return ba;
	}

	/**
	 * Builds a bar with ok and cancel buttons
	 * 
	 * @param ok null is allowed
	 * @param cancel null is allowed
	 */
	public static ButtonActions buildOkCancel(Action ok, Action cancel) {
		ButtonActions ba = new ButtonActions(Type.OK_CANCEL);
		ba.ok = ok;
		ba.cancel = cancel;
		return ba;
	}

	private final Type type;

	private Action ok;

	private Action cancel;

	private Action[] misc;

	Type getType() {
		return type;
	}

	Action getOk() {
		return ok;
	}

	Action getCancel() {
		return cancel;
	}

	Action[] getMisc() {
		return misc;
	}

	/**
	 * Private, so instances come only from the build methods and always have a type.
	 */
	private ButtonActions(Type type) {
		this.type = type;
	}

}
