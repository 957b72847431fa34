/*
 * Text field whose constructors forward to JTextField and then call init, the shared per-instance
 * setup point. init has an empty body, so instances behave as plain JTextFields.
 */
package com.melmetra.login.ui;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class InxTextField extends JTextField
{
	public InxTextField()
	{
		super();
		init ();
	}

	public InxTextField(Document doc, String text, int columns)
	{
		super(doc, text, columns);
		init ();
	}

	public InxTextField(int columns)
	{
		super(columns);
		init ();
	}

	public InxTextField(String text, int columns)
	{
		super(text, columns);
		init ();
	}

	public InxTextField(String text)
	{
		super(text);
		init ();
	}

	private void init ()
	{
	}
}
