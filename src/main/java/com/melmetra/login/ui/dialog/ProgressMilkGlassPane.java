package com.melmetra.login.ui.dialog;

import com.melmetra.login.ui.InxLabel;
import com.melmetra.login.ui.InxLoaderIcon;
import com.melmetra.login.ui.InxPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * GlassPane that shows a milk-coloured transparent background with a progress icon and optionally some infos.
 * 
 */
class ProgressMilkGlassPane extends AbstractGlassPane {

	/**
	 * Milliseconds to wait before the veil and spinner are painted, so short tasks cause no
	 * flicker.
	 */
	private static final int		DEFAULT_DELAY	= 250;

	protected final GlassPaneInfoModel	infoModel;

	private Timer					delayTimer;
	private boolean					showActivity	= false;

	private InxLabel lbl_info;
	private InxLabel lbl_progress;

	ProgressMilkGlassPane(boolean showWaitCursor) {
		this(showWaitCursor, null);
	}

	ProgressMilkGlassPane(boolean showWaitCursor, GlassPaneInfoModel infoModel) {
		this(showWaitCursor, DEFAULT_DELAY, infoModel);
	}

	protected ProgressMilkGlassPane(boolean showWaitCursor, int delay) {
		this(showWaitCursor, delay, null);
	}

	protected ProgressMilkGlassPane(boolean showWaitCursor, int delay, GlassPaneInfoModel infoModel) {
		super();
		this.infoModel = infoModel;
		setLayout(new GridBagLayout());

		// A white background with 0.8 alpha; setOpaque(false) lets the covered content show
		// through it.
		setBackground(new Color(1f, 1f, 1f, 0.8f));
		setOpaque(false);

		JComponent progressPanel = createProgressPanel();
		// Add the progress panel to the center of the glass pane
		GridBagConstraints gbc = new GridBagConstraints();
		// The progress panel sits in cell (1,1), with glue on all four sides keeping it centred.
		gbc.gridx = 1;
		gbc.gridy = 1;
		add(progressPanel, gbc);

		// Build the rest of the glue
		gbc.weightx = 1;

		gbc.gridx = 2;
		gbc.gridy = 1;
		add(Box.createGlue(), gbc);

		gbc.gridx = 1;
		gbc.gridy = 2;
		add(Box.createGlue(), gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		add(Box.createGlue(), gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		add(Box.createGlue(), gbc);

		// Set up the timer that will perform the delay
		delayTimer = new Timer(delay, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showActivity = true;
				revalidate();
				repaint();
			}
		});
		// Fires once per show; hiding resets showActivity, so every show waits for the delay.
		delayTimer.setRepeats(false);

		// Set the cursor
		if (showWaitCursor) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		if (this.infoModel != null) {
			infoModel.addPropertyChangeListener(GlassPaneInfoModel.PROPERTYNAME_INFO, new ProgressUpdater());
		}
	}

	@Override
	public void setVisible(boolean v) {
		super.setVisible(v);
		if (v) {
			// Starting the timer on show delays the painting by the given delay.
			delayTimer.start();
		} else {
			delayTimer.stop();
			showActivity = false;
		}
	}

	@Override
	public void paint(Graphics g) {
		// Until the delay has passed nothing is painted, but input is blocked all the same.
		if (showActivity) {
			Dimension s = getSize();
			g.setColor(getBackground());
			g.fillRect(0, 0, s.width, s.height);
			super.paint(g);
		}
	}

	/**
	 * Creates a progress panel with an optional info beneath the progress icon.
	 * 
	 * @return the progress panel.
	 */
	private JComponent createProgressPanel() {
		// Create the panel that will contain the progressbar and label
		lbl_info = new InxLabel("");
		lbl_info.setAlignmentX(InxLabel.CENTER_ALIGNMENT);

		lbl_progress = new InxLabel(InxLoaderIcon.LOADING_32.getIcon());
		lbl_progress.setAlignmentX(InxLabel.CENTER_ALIGNMENT);

		JPanel pnl_progress = new InxPanel();
		pnl_progress.setLayout(new BoxLayout(pnl_progress, BoxLayout.Y_AXIS));
		pnl_progress.add(lbl_progress);
		pnl_progress.add(Box.createVerticalStrut(10));
		pnl_progress.add(lbl_info);
		return pnl_progress;
	}

	/**
	 * Internal observer of the {@link GlassPaneInfoModel}.
	 */
	private class ProgressUpdater implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Concatenating with an empty string turns a null value into the text "null" instead
			// of throwing.
			final String info = evt.getNewValue() + "";
			// Model changes may come from worker threads, so the label is updated on the event
			// dispatch thread.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					lbl_info.setText(info);
				}
			});
		}
	}

}
