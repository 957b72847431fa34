/*
 * Password field whose five constructors forward their arguments unchanged to JPasswordField,
 * adding no behaviour. It exists as the project's own type for password inputs.
 */
package com.melmetra.login.ui;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

@SuppressWarnings("serial")
public class InxPasswordField extends JPasswordField
{
	
	public InxPasswordField()
	{
		super();
	}

	public InxPasswordField(Document doc, String txt, int columns)
	{
		super(doc, txt, columns);
	}

	public InxPasswordField(int columns)
	{
		super(columns);
	}

	public InxPasswordField(String text, int columns)
	{
		super(text, columns);
	}

	public InxPasswordField(String text)
	{
		super(text);
	}
	
}
