/*
 * Blocks a window's input with a progress glass pane that can show info text, and installs a
 * verifier on that pane to keep focus.
 */
package com.melmetra.login.ui.dialog;

import javax.swing.RootPaneContainer;

class MilkPaneWindowInputBlocker extends AbstractInputBlocker {

	public MilkPaneWindowInputBlocker(RootPaneContainer window) {
		this(window, null);
	}

	public MilkPaneWindowInputBlocker(RootPaneContainer window, GlassPaneInfoModel infoModel) {
		super(window, new ProgressMilkGlassPane(true, infoModel));
		glassPane.setInputVerifier(new FocusRetainer());
	}

}
