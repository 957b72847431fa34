package com.melmetra.login.ui;

import java.awt.Dimension;

import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * A text area which is styled to behave like a label but with several lines. Unlike the
 * {@link InxMultilineLabel} this multiline label has a fixed number of lines.
 * 
 */
@SuppressWarnings("serial")
public class InxFixedMultilineLabel extends InxTextArea
{

	public InxFixedMultilineLabel(int rows)
	{
		super();
		init(rows);
	}

	public InxFixedMultilineLabel(String text, int rows)
	{
		super(text);
		init(rows);
	}

	private void init(int rows)
	{
		// A tiny preferred width stops long text from widening the layout; the height comes from
		// the row count.
		setPreferredSize(new Dimension(1, 0));
		setRows(rows);
		setEditable(false);
		setRequestFocusEnabled(false);
		setFocusable(false);
		setOpaque(false);
		// Only a look-and-feel default font is replaced with the label font, so a font set
		// explicitly is kept.
		if (getFont() instanceof UIResource)
			setFont(UIManager.getFont("Label.font"));
	}

}
