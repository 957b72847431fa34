/*
 * Hands a window's root pane container and a new wait-cursor BusyGlassPane to the base input
 * blocker, then sets a FocusRetainer as that glass pane's input verifier.
 */
package com.melmetra.login.ui.dialog;

import javax.swing.RootPaneContainer;

public class HourGlassInputBlocker extends AbstractInputBlocker {

	public HourGlassInputBlocker(RootPaneContainer rootPaneContainer) {
		super(rootPaneContainer, new BusyGlassPane());
		glassPane.setInputVerifier(new FocusRetainer());
	}
}
