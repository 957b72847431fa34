package com.melmetra.login.ui.dialog;

import com.melmetra.login.ui.InxFixedMultilineLabel;
import com.melmetra.login.ui.InxLabel;
import com.melmetra.login.ui.InxPanel;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The header view lets the user know what the application wishes from him. It also acts as an information screen,
 * updating the user on how he has used the application so far.<br>
 * It consists of:<br>
 * <ul>
 * <li>a <b>title</b> which displays what to do on current screen.</li>
 * <li>a <b>status</b> which displays messages about how the user has answered previous entry fields.</li>
 * <li>a <b>dialog-icon</b>.</li>
 * </ul>
 * <br>
 * The labels are bound to the properties of the {@link DialogPM}. The status is updated when
 * {@link DialogPM#setValidationResult(com.jgoodies.validation.ValidationResult)} is called.<br>
 * <br>
 * Implementation remarks<br>
 * <ul>
 * <li>The title is bold and the status label shows a fixed number of lines.</li>
 * </ul>
 */
public class DialogHeaderView extends DialogView {

	private final JComponent mainPanel;

	/**
	 * The header reads its texts and icons only from this PM, through bindings.
	 */
	private final DialogPM<?> pm;

	private InxLabel lbl_title;

	private InxFixedMultilineLabel lbl_status;

	private JLabel lbl_statusIcon;

	private JLabel lbl_dialogIcon;

	public DialogHeaderView(DialogPM<?> pm) {
		super();
		this.pm = pm;
		initComponents();
		// initComponents must run first, because the layout adds the labels it creates.
		mainPanel = buildLayout();
	}

	@Override
	public JComponent getComponent() {
		return mainPanel;
	}

	private JComponent buildLayout() {
		JPanel pnl_main = new InxPanel(new BorderLayout(AbstractLoginFrame.DIALOG_PADDING, AbstractLoginFrame.DIALOG_PADDING));
		pnl_main.setOpaque(true);
		pnl_main.setBackground(Color.WHITE);
		pnl_main.setBorder(BorderFactory.createEmptyBorder(AbstractLoginFrame.DIALOG_PADDING, AbstractLoginFrame.DIALOG_PADDING, AbstractLoginFrame.DIALOG_PADDING, AbstractLoginFrame.DIALOG_PADDING));

		pnl_main.add(getCenterPanel(), BorderLayout.CENTER);
		pnl_main.add(lbl_dialogIcon, BorderLayout.EAST);

		return pnl_main;
	}

	private JPanel getCenterPanel() {
		JPanel pnl_center = new InxPanel();
		pnl_center.setOpaque(true);
		pnl_center.setBackground(Color.WHITE);
		pnl_center.setLayout(new BoxLayout(pnl_center, BoxLayout.Y_AXIS));

		JPanel pnl_status = getStatusPanel();

		lbl_title.setAlignmentX(Component.LEFT_ALIGNMENT);
		pnl_status.setAlignmentX(Component.LEFT_ALIGNMENT);

		pnl_center.add(lbl_title);
		// The 5px gap separates the title from the status line.
		pnl_center.add(Box.createVerticalStrut(5));
		pnl_center.add(pnl_status);
		return pnl_center;
	}

	private JPanel getStatusPanel() {
		JPanel pnl_status = new InxPanel();
		pnl_status.setLayout(new BoxLayout(pnl_status, BoxLayout.X_AXIS));
		pnl_status.setBackground(Color.WHITE);

		// Top alignment keeps the status icon level with the first line of a multi-line status.
		lbl_status.setAlignmentY(Component.TOP_ALIGNMENT);

		lbl_statusIcon.setBorder(new EmptyBorder(0, 0, 0, 5));
		lbl_statusIcon.setAlignmentY(Component.TOP_ALIGNMENT);

		pnl_status.add(lbl_statusIcon);
		pnl_status.add(lbl_status);

		return pnl_status;
	}

	/**
	 * Creates the labels and binds them to the properties of the PM.
	 */
	private void initComponents() {
		// Observes the PM's bound properties, so the labels update when the PM fires changes.
		BeanAdapter<DialogPM<?>> beanAdapter = new BeanAdapter<DialogPM<?>>(pm, true);

		ValueModel titleAdapter = beanAdapter.getValueModel(DialogPM.PROPERTYNAME_TITLE);
		lbl_title = new InxLabel();
		Bindings.bind(lbl_title, titleAdapter);
		// Bold is derived from the label's current font, so the size and family stay the same.
		lbl_title.setFont(lbl_title.getFont().deriveFont(Font.BOLD));

		ValueModel statusAdapter = beanAdapter.getValueModel(DialogPM.PROPERTYNAME_STATUS);
		// The status label always takes room for 2 lines, so the header height does not jump as
		// messages change.
		lbl_status = new InxFixedMultilineLabel(2);
		Bindings.bind(lbl_status, statusAdapter);

		ValueModel statusIconAdapter = beanAdapter.getValueModel(DialogPM.PROPERTYNAME_STATUS_ICON);
		ValueModel statusIconVisibleAdapter = beanAdapter.getValueModel(DialogPM.PROPERTYNAME_STATUS_ICON_VISIBLE);
		lbl_statusIcon = new InxLabel();
		// connectAndUpdate copies the current value immediately and then follows changes.
		PropertyConnector.connectAndUpdate(statusIconAdapter, lbl_statusIcon, "icon");
		PropertyConnector.connectAndUpdate(statusIconVisibleAdapter, lbl_statusIcon, "visible");

		lbl_dialogIcon = new InxLabel();
		ValueModel dialogIconAdapter = beanAdapter.getValueModel(DialogPM.PROPERTYNAME_DIALOG_ICON);
		PropertyConnector.connectAndUpdate(dialogIconAdapter, lbl_dialogIcon, "icon");
	}
}
