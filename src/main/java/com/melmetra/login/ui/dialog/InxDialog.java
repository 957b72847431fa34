package com.melmetra.login.ui.dialog;

import com.melmetra.login.ui.IconFeedbackPanel;
import com.melmetra.login.ui.InxButton;
import com.melmetra.login.ui.InxPanel;
import com.jgoodies.binding.beans.PropertyAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * Standard Dialog. Defines abstract {@link #setView(DialogView)}-method and prepares the PropertyModel. This property model can use a
 * {@link Validator} which is automatically validated if {@link DialogPM#getValidationResultModel()}.isValueModified() changes to true. This
 * property model is then coupled to the custom view.
 * 
 * @param <T>
 *            the dialog model type
 */
public abstract class InxDialog<T extends DialogModel> extends AbstractInxDialog<T> {

	/**
	 * Must be set through setButtonActions before the dialog is shown, because initDialog
	 * dereferences it.
	 */
	private ButtonActions		buttonActions;
	protected JButton			btn_default;
	private JComponent			component;
	private IconFeedbackPanel	iconFeedBackPanel;

	public InxDialog(Dialog owner) {
		super(owner);
	}

	public InxDialog(Frame owner) {
		super(owner);
	}

	/**
	 * Final so the setup order here cannot be bypassed by subclasses.
	 */
	@Override
	public final void setVisible(boolean b) {
		// Each show rebuilds the layout and adds the listeners again, so showing the same instance
		// twice repeats this setup.
		if (b) {
			initDialog();
			addValidationListener();
			addWindowListener();
			connectDialogTitle();
			fireShowListener();
		}
		// Called last because the dialog is modal, so showing it blocks until it closes.
		super.setVisible(b);
	}

	private void addMainPanel(JComponent mainPanel) {
		JPanel pnl_padding = new InxPanel(new BorderLayout());
		pnl_padding.setBorder(BorderFactory.createEmptyBorder(DIALOG_PADDING, DIALOG_PADDING, DIALOG_PADDING, DIALOG_PADDING));
		pnl_padding.add(mainPanel, BorderLayout.CENTER);
		add(pnl_padding, BorderLayout.CENTER);
	}

	private void addButtonPanel(JComponent buttonPanel) {
		JPanel pnl_decorated = createButtonPanel();
		pnl_decorated.add(buttonPanel);

		JPanel pnl_padding = new InxPanel(new BorderLayout());
		pnl_padding.setBorder(BorderFactory.createEmptyBorder(DIALOG_PADDING, DIALOG_PADDING, DIALOG_PADDING, DIALOG_PADDING));
		pnl_padding.add(pnl_decorated, BorderLayout.CENTER);
		add(pnl_padding, BorderLayout.SOUTH);
	}

	/**
	 * Builds the header panel which displays the header title, the view header text and optionally additional information in a tooltip.
	 * 
	 * @return the header panel.
	 */
	private JComponent buildHeaderPanel() {
		DialogView headerView = new DialogHeaderView(pm);
		return headerView.getComponent();
	}

	/**
	 * Connects the dialog title of the model to the title of this dialog.
	 */
	private void connectDialogTitle() {
		// The third argument makes the adapter observe changes of the property, so later title
		// changes reach the dialog as well.
		PropertyAdapter<DialogPM<T>> titleAdapter = new PropertyAdapter<DialogPM<T>>(pm, "dialogTitle", true);
		PropertyConnector.connectAndUpdate(titleAdapter, this, "title");
	}

	/**
	 * Creates the button panel.
	 */
	private JPanel createButtonPanel() {
		JPanel pnl_button = new InxPanel(new BorderLayout());
		// A dark line above a light line draws an etched separator above the buttons.
		Border topLineBorder = new CompoundBorder(new MatteBorder(1, 0, 0, 0, pnl_button.getBackground().darker()),
				new MatteBorder(1, 0, 0, 0, pnl_button.getBackground().brighter()));
		pnl_button.setBorder(new CompoundBorder(topLineBorder, BorderFactory.createEmptyBorder(9, 0, 0, 0)));
		return pnl_button;
	}

	private JButton[] getButtons(Action[] actions) {
		InxButton[] buttons = new InxButton[actions.length];
		for (int i = 0; i < actions.length; i++) {
			buttons[i] = new InxButton(actions[i]);
		}
		return buttons;
	}

	/**
	 * Builds the whole content: header in the north, view wrapped in an icon feedback panel in the
	 * centre, buttons in the south.
	 */
	void initDialog() {
		setLayout(new BorderLayout());
		setModal(true);

		// header panel
		JComponent headerPanel = buildHeaderPanel();
		if (headerPanel != null) {
			add(headerPanel, BorderLayout.NORTH);
		}
		// center panel
		if (component != null) {
			// The feedback panel is kept so updateIconFeedBackPanel can refresh its icons later.
			addMainPanel(iconFeedBackPanel = new IconFeedbackPanel(pm.getValidationResultModel(), component));
		}

		// buttons
		JComponent buttonPanel = buildButtonBar(buttonActions);
		if (buttonPanel != null) {
			addButtonPanel(buttonPanel);
		}

		pack();
		// invalidate and pack a second time
		invalidate();
		// The second pack settles the size after the first layout pass has changed preferred
		// sizes.
		pack();
		// widen the dialog by one pixel
		Dimension size = getSize();
		// One extra pixel of width, for example 400 becomes 401.
		size.width++;
		setSize(size);
		if (btn_default != null) {
			getRootPane().setDefaultButton(btn_default);
		}
		// Runs after the buttons exist, so the OK button's enabled state, connected to okEnabled,
		// reflects the initial validation.
		pm.setValidationOk(!validateModel(false));
		attachEscapeKeyBinding(this);
		if (getOwner() != null) {
			// Centres the dialog over its owner; without an owner it keeps its default location.
			setLocationRelativeTo(getOwner());
		}
	}

	/**
	 * Builds the button bar. A button named 'btn_ok' will be assigned to the 'okEnabled' property of the global {@link DialogPM}. Modify this
	 * method if another button shall be named as such.
	 * 
	 * @param ba
	 *            previously given {@link ButtonActions}
	 * @return the created button bar
	 */
	protected JComponent buildButtonBar(ButtonActions ba) {
		String btnNameOk = "btn_ok";
		String btnNameCancel = "btn_cancel";

		// btn_default is set only for OK and OK_CANCEL, so MISC dialogs have no default button.
		switch (ba.getType()) {
		case MISC:
			return ButtonBarFactory.buildRightAlignedBar(getButtons(ba.getMisc()));
		case OK:
			btn_default = getButton(ba.getOk(), btnNameOk, true);
			return ButtonBarFactory.buildOKBar(btn_default);
		case OK_CANCEL:
			btn_default = getButton(ba.getOk(), btnNameOk, true);
			return ButtonBarFactory.buildOKCancelBar(btn_default, getButton(ba.getCancel(), btnNameCancel));
		default:
			// A null bar means initDialog adds no button panel.
			return null;
		}
	}

	/**
	 * Make sure to get all buttons of this dialog via this method!
	 * 
	 * @param action
	 *            the connected action ot the button
	 * @return button
	 */
	protected JButton getButton(Action action, String name) {
		return getButton(action, name, false);
	}

	/**
	 * Make sure to get all buttons of this dialog via this method!
	 * 
	 * @param action
	 *            the connected action ot the button
	 * @param okAction
	 *            true, if the button should be disabled when the dialog contains errors --- the button should be responsible for closing the
	 *            dialog.
	 * @return button
	 */
	protected JButton getButton(Action action, String name, boolean okAction) {
		final JButton btn = new InxButton(action);
		if (name != null) {
			btn.setName(name);
		}
		if (okAction) {
			// Ties the button's enabled state to the model's okEnabled, and updateProperty2 copies
			// the current value straight away.
			PropertyConnector c = PropertyConnector.connect(pm, "okEnabled", btn, "enabled");
			c.updateProperty2();
		}
		return btn;
	}

	/**
	 * Sets the buttons on the dialog, before {@link Dialog#setVisible(boolean)} is called.
	 * 
	 * @param buttonActions
	 *            the button actions.
	 */
	protected void setButtonActions(ButtonActions buttonActions) {
		this.buttonActions = buttonActions;
	}

	/**
	 * Sets the view whose component will be displayed by this dialog.
	 * 
	 * @param view
	 *            the view
	 */
	protected void setView(DialogView view) {
		// Repacks the dialog whenever the view signals a change of size.
		view.addPropertyChangeListener("sizeChanged", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				pack();
			}
		});
		// Must be called before the dialog is shown, because initDialog adds the component only if
		// it is set.
		this.component = view.getComponent();
	}

	@Override
	protected JComponent getMainPanel() {
		return component;
	}

	/**
	 * Has no effect until the dialog has been shown with a view.
	 */
	public void updateIconFeedBackPanel() {
		if (iconFeedBackPanel != null) {
			iconFeedBackPanel.updateFeedbackComponents();
		}
	}

}
