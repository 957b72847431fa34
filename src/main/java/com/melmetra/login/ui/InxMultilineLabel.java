package com.melmetra.login.ui;

import com.jidesoft.swing.MultilineLabel;

/**
 * A label with several lines. This differs from the {@link InxFixedMultilineLabel} in that it grows
 * and shrinks depending on how much text it contains.
 * 
 */
@SuppressWarnings("serial")
public class InxMultilineLabel extends MultilineLabel
{
	/**
	 * Adds nothing to MultilineLabel; it serves as the application's own type.
	 */
	public InxMultilineLabel()
	{
		super();
	}

	public InxMultilineLabel(String s)
	{
		super(s);
	}
}
