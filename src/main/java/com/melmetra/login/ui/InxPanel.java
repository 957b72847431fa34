package com.melmetra.login.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class InxPanel extends JPanel
{
	
	public InxPanel()
	{
		super();
		init ();
	}

	public InxPanel(LayoutManager layout)
	{
		super (layout);
		init ();
	}

	/**
	 * Panels are transparent so the parent's background shows through.
	 */
	private void init ()
	{
		// here we can put some settings that are valid for all panels
		setOpaque (false);
	}
	
}
