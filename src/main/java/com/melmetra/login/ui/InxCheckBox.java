/*
 * JCheckBox subclass whose constructors each forward to the matching super constructor, then call
 * init to make the box non-opaque so the parent's background shows through.
 */
package com.melmetra.login.ui;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class InxCheckBox extends JCheckBox {
	public InxCheckBox() {
		super();

		init();
	}
	public InxCheckBox(Action a) {
		super(a);

		init();
	}
	public InxCheckBox(Icon icon, boolean selected) {
		super(icon, selected);

		init();
	}
	public InxCheckBox(Icon icon) {
		super(icon);

		init();
	}
	public InxCheckBox(String text, boolean selected) {
		super(text, selected);

		init();
	}
	public InxCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);

		init();
	}
	public InxCheckBox(String text, Icon icon) {
		super(text, icon);

		init();
	}
	public InxCheckBox(String text) {
		super(text);

		init();
	}

	/**
	 * Places this checkbox at the west edge of a new panel so it keeps its preferred width rather
	 * than stretching.
	 */
	public JComponent wrap() {
		InxPanel pnl_wrap = new InxPanel(new BorderLayout(0, 0));

		pnl_wrap.add(this, BorderLayout.WEST);

		return pnl_wrap;
	}

	private void init() {
		setOpaque(false);
	}
}
