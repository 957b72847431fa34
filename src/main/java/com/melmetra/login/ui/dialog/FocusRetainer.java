/*
 * Input verifier that keeps focus on a component while it is visible.
 */
package com.melmetra.login.ui.dialog;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class FocusRetainer extends InputVerifier {

	@Override
	public boolean verify(JComponent c) {
		return !c.isVisible();
	}

}
