/*
 * Blocks a window by putting a custom glass pane in place of its own. While blocked, the root
 * pane's default button is removed so that Enter cannot fire it. unblock restores what block
 * saved, so the calls must come in that order.
 */
package com.melmetra.login.ui.dialog;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.RootPaneContainer;

abstract class AbstractInputBlocker implements InputBlocker {
	protected final RootPaneContainer window;
	protected JButton btn_default;
	protected Component oldGlassPane;
	protected final AbstractGlassPane glassPane;
	public AbstractInputBlocker(RootPaneContainer window, AbstractGlassPane glassPane) {
		this.window = window;
		this.glassPane = glassPane;
		oldGlassPane = window.getGlassPane();
	}

	@Override
	public void block() {
		btn_default = window.getRootPane().getDefaultButton();
		window.getRootPane().setDefaultButton(null);
		// replace original glasspane
		oldGlassPane = window.getGlassPane();
		// attach and reveal custom glearsPane
		window.setGlassPane(glassPane);
		glassPane.setVisible(true);
		glassPane.revalidate();

	}

	@Override
	public void unblock() {
		// hide custom glassPane and restore the original one
		window.getGlassPane().setVisible(false);
		// oldGlassPane is the pane saved by the last block call, or the one present at
		// construction if block was never called.
		window.setGlassPane(oldGlassPane);
		window.getRootPane().setDefaultButton(btn_default);
		oldGlassPane.invalidate();
	}
}
