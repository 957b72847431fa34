package com.melmetra.login.ui.dialog;

import com.melmetra.login.ui.InxLoaderIcon;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.util.DefaultValidationResultModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DialogPM<T extends DialogModel> extends AbstractPM<T> {

	/**
	 * PROPERTYNAME_DESCRIPTION = "description"
	 */
	public final static String PROPERTYNAME_DESCRIPTION = "description";

	/**
	 * PROPERTYNAME_DIALOG_ICON = "dialogIcon"
	 */
	public final static String PROPERTYNAME_DIALOG_ICON = "dialogIcon";

	/**
	 * This property is changed only through setDialogTitle. The header view binds only title,
	 * status and the icons.
	 */
	public final static String PROPERTYNAME_DIALOG_TITLE = "dialogTitle";

	/**
	 * PROPERTYNAME_STATUS = "status"
	 */
	public final static String PROPERTYNAME_STATUS = "status";

	/**
	 * PROPERTYNAME_STATUS_ICON = "statusIcon"
	 */
	public final static String PROPERTYNAME_STATUS_ICON = "statusIcon";

	/**
	 * PROPERTYNAME_STATUS_ICON_VISIBLE = "statusIconVisible"
	 */
	public final static String PROPERTYNAME_STATUS_ICON_VISIBLE = "statusIconVisible";

	/**
	 * PROPERTYNAME_TITLE = "title"
	 */
	public final static String PROPERTYNAME_TITLE = "title";

	/**
	 * PROPERTYNAME_VALIDATION_RESULT = "validationResult"
	 */
	public final static String PROPERTYNAME_VALIDATION_RESULT = "validationResult";

	/**
	 * PROPERTYNAME_VALIDATION_RESULT_MODEL = "validationResultModel"
	 */
	public final static String PROPERTYNAME_VALIDATION_RESULT_MODEL = "validationResultModel";

	/**
	 * PROPERTYNAME_VALIDATION_OK = "validationOk"
	 */
	public final static String PROPERTYNAME_VALIDATION_OK = "validationOk";

	/**
	 * PROPERTYNAME_OK_ENABLED = "okEnabled"
	 */
	public final static String PROPERTYNAME_OK_ENABLED = "okEnabled";

	/** registered a logger */
	private static final Logger logger = LoggerFactory.getLogger("DialogPM");

	/**
	 * width of the dialog icon.<br>
	 * DIALOG_ICON_WIDTH = 48.
	 */
	private final static int DIALOG_ICON_WIDTH = 48;

	/**
	 * height of the dialog icon.<br>
	 * DIALOG_ICON_HEIGHT = 48.
	 */
	private final static int DIALOG_ICON_HEIGHT = 48;

	/**
	 * Description of the current screen.
	 */
	private String description = "";

	/**
	 * icon to be displayed in the title section of the dialog.
	 * 
	 * @see DialogHeaderView#lbl_dialogIcon
	 */
	private Icon dialogIcon;

	/**
	 * title of the dialog.
	 */
	private String dialogTitle;

	/**
	 * Status-Line
	 */
	private String status;

	/**
	 * icon of the status-line.
	 * 
	 * @see DialogHeaderView#lbl_statusIcon
	 */
	private Icon statusIcon;

	/**
	 * <code>true</code> if status icon should be visible.
	 * 
	 * @see DialogHeaderView#lbl_statusIcon
	 */
	private boolean statusIconVisible;

	/**
	 * Title of the screen.
	 */
	private String title;

	/**
	 * single valued result of the running validation.
	 */
	private final ValidationResultModel validationResultModel = new DefaultValidationResultModel();

	/**
	 * boolean indicating whether the ok action is enabled or not.
	 */
	private boolean okEnabled;

	/**
	 * Fallback used whenever setDialogIcon gets a null icon or an icon that is not 48x48.
	 */
	private final Icon defaultIcon = InxLoaderIcon.MELMETRA_48.getIcon();

	/**
	 * indicates whether the last validation run was okay or not.
	 * 
	 * @see #PROPERTYNAME_VALIDATION_OK
	 * @see #isValidationOk()
	 */
	private boolean validationOk;

	public DialogPM(T model) {
		super(model);
		// Assigned directly, so no event fires during construction.
		this.dialogIcon = defaultIcon;
		// Listeners are installed in the constructor, so a new PM already reacts to validation
		// results.
		installListeners();
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the dialogIcon
	 */
	public Icon getDialogIcon() {
		return dialogIcon;
	}

	/**
	 * @return the dialogTitle
	 */
	public String getDialogTitle() {
		return dialogTitle;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the statusIcon
	 */
	public Icon getStatusIcon() {
		return statusIcon;
	}

	/**
	 * @return the statusIconVisible
	 */
	public boolean getStatusIconVisible() {
		return statusIconVisible;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the validationResultModel
	 */
	public ValidationResultModel getValidationResultModel() {
		return validationResultModel;
	}

	/**
	 * @return the okEnabled
	 */
	public boolean isOkEnabled() {
		return okEnabled;
	}

	public boolean isValidationOk() {
		return validationOk;
	}

	/**
	 * Sets a new description showing the current status of the model.
	 * 
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		String oldValue = this.description;
		this.description = description;
		firePropertyChange(PROPERTYNAME_DESCRIPTION, oldValue, description);
	}

	/**
	 * Removes any errors displayed in the validationResultModel.
	 */
	public void clearValidationResultModel() {
		// An empty result clears the message. It counts as no errors, so validationOk becomes true
		// and OK is enabled.
		setValidationResult(new ValidationResult());
	}

	/**
	 * Sets a new icon indicating the status of the interaction.<br>
	 * Only icons with 48x48px are allowed. Otherwise a default icon will be used.
	 * 
	 * @param dialogIcon the dialogIcon to set. Null is allowed.
	 */
	public void setDialogIcon(Icon dialogIcon) {
		Icon oldValue = this.dialogIcon;
		// For example, a 32x32 icon is rejected with a logged warning and replaced by the default
		// icon. A null icon is replaced silently.
		if (correctIconDimension(dialogIcon)) {
			this.dialogIcon = dialogIcon;
		} else {
			if (dialogIcon != null) {
				logger.warn("Wrong dialog icon dimension. Expected " + DIALOG_ICON_WIDTH + "x" + DIALOG_ICON_HEIGHT + ", but was: " + dialogIcon.getIconWidth() + "x" + dialogIcon.getIconHeight());
			}
			this.dialogIcon = defaultIcon;
		}
		firePropertyChange(PROPERTYNAME_DIALOG_ICON, oldValue, this.dialogIcon);
	}

	/**
	 * @param dialogTitle the dialogTitle to set
	 */
	public void setDialogTitle(String dialogTitle) {
		String oldValue = this.dialogTitle;
		this.dialogTitle = dialogTitle;
		firePropertyChange(PROPERTYNAME_DIALOG_TITLE, oldValue, dialogTitle);
	}

	/**
	 * Enables/disables the ok action.
	 * 
	 * @param okEnabled <code>true</code> if command okay should be enabled, otherwise
	 *        <code>false</code>.
	 */
	public void setOkEnabled(boolean okEnabled) {
		boolean oldValue = this.okEnabled;
		this.okEnabled = okEnabled;
		firePropertyChange(PROPERTYNAME_OK_ENABLED, oldValue, okEnabled);
	}

	/**
	 * Sets the icon of the status line; the icon is visible only if it is not <code>null</code>.
	 * 
	 * @param statusIcon the status icon to set
	 */
	public void setStatusIcon(Icon statusIcon) {
		Icon oldValue = this.statusIcon;
		this.statusIcon = statusIcon;
		firePropertyChange(PROPERTYNAME_STATUS_ICON, oldValue, statusIcon);
		// Visibility always follows the icon: a null icon hides the label.
		setStatusIconVisible(statusIcon != null);
	}

	/**
	 * @param isStatusIconVisible <code>true</code> if status icon should be visible, otherwise
	 *        <code>false</code>.
	 */
	public void setStatusIconVisible(boolean isStatusIconVisible) {
		boolean oldValue = this.statusIconVisible;
		this.statusIconVisible = isStatusIconVisible;
		firePropertyChange(PROPERTYNAME_STATUS_ICON_VISIBLE, oldValue, isStatusIconVisible);
	}

	/**
	 * Sets a new title reflecting what to do on this dialog/panel.
	 * 
	 * @param title The title of the dialog/panel. <code>null</code> allowed.
	 */
	public void setTitle(String title) {
		String oldValue = this.title;
		this.title = title;
		firePropertyChange(PROPERTYNAME_TITLE, oldValue, title);
	}

	/**
	 * @param validationOk <code>true</code> if last validation run was successful, in other words
	 *        there were no errors, otherwise <code>false</code>.
	 */
	public void setValidationOk(boolean validationOk) {
		boolean oldValue = this.validationOk;
		this.validationOk = validationOk;
		firePropertyChange(PROPERTYNAME_VALIDATION_OK, oldValue, validationOk);
	}

	/**
	 * Replaces the ValidationResult in <code>validationResultModel</code> with the given one.
	 * 
	 * @param validationResult The new validation result.
	 */
	public void setValidationResult(ValidationResult validationResult) {
		// The result model fires "result", which triggers StatusListener, so the status line is
		// updated before validationOk changes.
		validationResultModel.setResult(validationResult);
		// The old value is null, so this event fires even when the same result is set again.
		firePropertyChange(PROPERTYNAME_VALIDATION_RESULT, null, validationResult);
		// A null result counts as not OK, which disables the OK action.
		if (validationResult != null && validationResult.hasErrors() == false) {
			setValidationOk(true);
		} else {
			setValidationOk(false);
		}
	}

	/**
	 * Controls when command-ok is enabled.
	 */
	private boolean canOk() {
		if (isValidationOk() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Adds a listener for events concerning validation of the underlying domain model.
	 */
	private void installListeners() {
		PropertyChangeListener l = new OkEnabledListener();
		addPropertyChangeListener(PROPERTYNAME_VALIDATION_OK, l);

		PropertyChangeListener sl = new StatusListener();
		addPropertyChangeListener(PROPERTYNAME_DESCRIPTION, sl);
		// The listener is registered on the result model as well as on description. A new
		// description is shown only while there are no errors or warnings.
		validationResultModel.addPropertyChangeListener("result", sl);
	}

	/**
	 * Sets the status of the interaction
	 * 
	 * @param status the status to set.
	 */
	protected void setStatus(String status) {
		String oldValue = this.status;
		this.status = status;
		firePropertyChange(PROPERTYNAME_STATUS, oldValue, status);
	}

	boolean correctIconDimension(Icon icon) {
		if (icon == null) {
			return false;
		}
		return (icon.getIconHeight() == DIALOG_ICON_HEIGHT && icon.getIconWidth() == DIALOG_ICON_WIDTH);
	}

	/**
	 * Enables/disables the ok action according to the result of the last validation run.
	 */
	private class OkEnabledListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// okEnabled follows validationOk, and nothing else in this class sets it.
			setOkEnabled(canOk());
		}
	}

	/**
	 * Listener to register to the validation result model. He is responsible for setting the status
	 * message accordingly to the first error/warning message.
	 */
	private class StatusListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Assumes a non-null result. Passing null to setValidationResult may fail here,
			// depending on the result model.
			ValidationResult validationResult = getValidationResultModel().getResult();
			String status = null;
			Icon statusIcon = null;
			if (validationResult.hasErrors()) {
				// Only the first error is shown. Errors take precedence over warnings, and
				// warnings over the description.
				status = validationResult.getErrors().get(0).formattedText();
				statusIcon = InxLoaderIcon.ERROR_12.getIcon();
			} else if (validationResult.hasWarnings()) {
				status = validationResult.getWarnings().get(0).formattedText();
				statusIcon = InxLoaderIcon.WARNING_12.getIcon();
			} else {
				status = getDescription();
				statusIcon = null;
			}
			setStatus(status);
			setStatusIcon(statusIcon);
		}
	}
}
