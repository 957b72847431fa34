/*
 * A blocking overlay: while shown, it takes mouse, motion and key events, so the components under
 * it get none. It also takes focus. It remembers the component that held focus before. When it
 * loses focus, is hidden or is removed from its parent, it gives focus back to that component.
 */
package com.melmetra.login.ui.dialog;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class AbstractGlassPane extends JComponent {

	private Component lastFocusOwner;

	public AbstractGlassPane() {
		super();

		// The empty listeners make this pane the target of mouse events, which is what keeps them
		// from the components beneath it.
		addMouseListener(new MouseAdapter() {
			// just blocking events
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			// just blocking events
		});

		addKeyListener(new KeyAdapter() {
			// just blocking events
		});

		addComponentListener(new GlassPaneComponentListener());

		// With traversal keys disabled, Tab and Shift+Tab reach this pane as plain key events and
		// cannot move focus to the blocked components.
		setFocusTraversalKeysEnabled(false);

		addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				returnFocus();
			}

			@Override
			public void focusGained(FocusEvent e) {
				// The opposite component is the one that had focus before this pane took it.
				// returnFocus restores focus to it.
				lastFocusOwner = e.getOppositeComponent();
			}
		});

		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				// no-op
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
				// no-op
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
				returnFocus();
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				returnFocus();
			}
		});

	}

	private void returnFocus() {
		// Deferring the request lets the focus or hierarchy event now being handled finish first.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// return focus
				// we must manually tell the original focus owner to repaint
				if (lastFocusOwner != null && lastFocusOwner.isDisplayable() && lastFocusOwner.isVisible()) {
					lastFocusOwner.requestFocusInWindow();
					// sometimes repainting does not work
					lastFocusOwner.invalidate();
					lastFocusOwner.validate();
					lastFocusOwner.repaint();

					// Clearing the field makes repeat triggers do nothing until focus is gained
					// again. For example, focusLost followed by componentHidden restores focus
					// only once.
					lastFocusOwner = null;
				}
			}
		});
	}

	/**
	 * 
	 * Ensures, that key presses are transported when blocking events.
	 * 
	 */
	private class GlassPaneComponentListener extends ComponentAdapter {
		@Override
		public void componentShown(ComponentEvent e) {
			requestFocusInWindow();
		}
	}
}
