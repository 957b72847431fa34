/*
 * Scroll pane whose every constructor ends in init, which sets the border. Constructors without a
 * showBorder flag delegate with true, so a one-pixel line border in the editor panel border colour
 * is the default. Passing false removes the border entirely.
 */
package com.melmetra.login.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class InxScrollPane extends JScrollPane
{
	
	public InxScrollPane()
	{
		this(true);
	}

	public InxScrollPane(boolean showBorder)
	{
		super();
		init (showBorder);
	}

	public InxScrollPane(Component view, int vsbPolicy, int hsbPolicy)
	{
		this (view, vsbPolicy, hsbPolicy, true);
	}

	public InxScrollPane(Component view, int vsbPolicy, int hsbPolicy, boolean showBorder)
	{
		super(view, vsbPolicy, hsbPolicy);
		init (showBorder);
	}

	public InxScrollPane(Component view)
	{
		this(view, true);
	}

	public InxScrollPane(Component view, boolean showBorder)
	{
		super(view);
		init (showBorder);
	}

	public InxScrollPane(int vsbPolicy, int hsbPolicy)
	{
		this(vsbPolicy, hsbPolicy, true);
	}

	public InxScrollPane(int vsbPolicy, int hsbPolicy, boolean showBorder)
	{
		super(vsbPolicy, hsbPolicy);
		init (showBorder);
	}

	private void init (boolean showBorder)
	{
		if (!showBorder)
		{
			// A null border drops the look-and-feel border as well as the custom one.
			setBorder (null);
		}
		else
		{
			setBorder (BorderFactory.createLineBorder(InxColor.EDITOR_PANEL_BORDER.getColor(), 1));
		}
	}
}
