package com.melmetra.login.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * A {@link javax.swing.JPanel} that is rendered with rounded corners.
 * 
 * The border of the panel is rendered with a one pixel wide line in the color defined via {@link #setBorderColor(Color)}.
 * 
 */
public class InxRoundedPanel extends InxPanel
{
	
	/**
	 * The arc is used for both width and height of the corner curve, so corners are round with a
	 * 10 px arc.
	 */
	private static final int ARC = 10;

	protected Color borderColor;

	
	public InxRoundedPanel()
	{
		super();
	}
	
	public InxRoundedPanel(LayoutManager layout)
	{
		super(layout);
	}

	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}

	@Override
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;

		Shape origClip = g2.getClip();
		Dimension size = getSize();

		// Children are clipped to the rounded shape within the incoming clip; the size is reduced
		// by 1 so the clip matches the border line drawn below.
		g2.clip(new RoundRectangle2D.Float(0, 0, size.width - 1, size.height - 1, ARC, ARC));
		super.paint(g2);
		// The original clip is restored so the border is not cut off by the rounded clip.
		g2.setClip(origClip);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// If no border color was set, this passes null to setColor.
		g2.setColor(borderColor);
		g2.drawRoundRect(0, 0, size.width - 1, size.height - 1, ARC, ARC);
	}
	
}
