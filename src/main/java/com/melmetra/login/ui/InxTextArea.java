package com.melmetra.login.ui;

import javax.swing.JTextArea;

public class InxTextArea extends JTextArea
{
	/**
	 * init is empty, so each constructor behaves exactly like its JTextArea counterpart.
	 */
	public InxTextArea()
	{
		super();
		init ();
	}

	public InxTextArea(String text)
	{
		super(text);
		init ();
	}

	/**
	 * Negative rows or columns make JTextArea throw an IllegalArgumentException.
	 */
	public InxTextArea(String text, int rows, int columns)
	{
		super(text, rows, columns);
		init ();
	}

	/**
	 * Empty hook that every constructor calls.
	 */
	private void init ()
	{
	}
}
