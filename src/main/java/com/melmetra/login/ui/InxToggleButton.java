/*
 * Toggle button whose eight constructors each forward to the matching JToggleButton constructor
 * and then call init. Setup common to all toggle buttons belongs there and runs after Swing
 * construction. init has an empty body.
 */
package com.melmetra.login.ui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * The class declares no serialVersionUID, and this silences the compiler warning about it.
 */
@SuppressWarnings("serial")
public class InxToggleButton extends JToggleButton
{
		
	public InxToggleButton()
	{
		super ();
		init ();
	}

	public InxToggleButton(Action a)
	{
		super(a);
		init ();
	}

	public InxToggleButton(Icon icon, boolean selected)
	{
		super(icon, selected);
		init ();
	}

	public InxToggleButton(Icon icon)
	{
		super(icon);
		init ();
	}

	public InxToggleButton(String text, boolean selected)
	{
		super(text, selected);
		init ();
	}

	public InxToggleButton(String text, Icon icon, boolean selected)
	{
		super(text, icon, selected);
		init ();
	}

	public InxToggleButton(String text, Icon icon)
	{
		super(text, icon);
		init ();
	}

	public InxToggleButton(String text)
	{
		super(text);
		init ();
	}

	private void init()
	{
	}
	
}
