/*
 * Plain JButton subclass whose constructors each forward to the matching JButton constructor and
 * then call init, which is empty.
 */
package com.melmetra.login.ui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class InxButton extends JButton {
	public InxButton() {
		super();

		init();
	}
	public InxButton(Action a) {
		super(a);

		init();
	}
	public InxButton(Icon icon) {
		super(icon);

		init();
	}
	public InxButton(String text, Icon icon) {
		super(text, icon);

		init();
	}
	public InxButton(String text) {
		super(text);

		init();
	}

	private void init() {
	}
}
