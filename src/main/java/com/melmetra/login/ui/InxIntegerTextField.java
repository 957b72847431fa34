/*
 * An integer-only text field. A shared NumberFormatter without grouping separators turns text into
 * an Integer. Each key release commits the text if it parses, and otherwise restores the last
 * committed value. Enter switches focusability off and on, which makes the field give up focus.
 */
package com.melmetra.login.ui;

import com.jgoodies.common.format.EmptyNumberFormat;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.text.NumberFormatter;

@SuppressWarnings("serial")
public class InxIntegerTextField extends JFormattedTextField
{
	/**
	 * Static, so every instance shares one format and formatter.
	 */
	private static final NumberFormat numberFormat;

	private static final NumberFormatter numberFormatter;

	static
	{
		numberFormat = NumberFormat.getIntegerInstance();
		numberFormat.setGroupingUsed(false);
		// Passing null makes empty text stand for a null value.
		numberFormatter = new NumberFormatter(new EmptyNumberFormat(numberFormat, null));
		numberFormatter.setValueClass(Integer.class);
	}

	public InxIntegerTextField()
	{
		super(numberFormatter);
		init();
	}

	private void init()
	{
		this.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				try
				{
					if (getText() != null && !"".equals(getText()))
					{
						// parseInt also rejects values beyond int range, such as 2147483648, so
						// that text is reverted rather than committed.
						Integer.parseInt(getText());
						commitEdit();
					}
				}
				catch (Exception ex)
				{
					// Without a committed value the text is emptied.
					setText(getValue() == null ? "" : numberFormat.format(getValue()));
				}
			}
		});
		KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
		Action action = new AbstractAction()
		{

			public void actionPerformed(ActionEvent e)
			{
				setFocusable(false);
				setFocusable(true);
			}
		};
		getInputMap().put(keystroke, action);
		getActionMap().put(keystroke, action);
	}
}
