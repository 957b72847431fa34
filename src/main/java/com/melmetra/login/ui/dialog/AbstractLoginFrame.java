package com.melmetra.login.ui.dialog;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.i18n.I18N;
import com.jgoodies.validation.ValidationResult;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Abstract base class for frames backed by a presentation model and a validator.
 * 
 * @param <T> Type of domain object
 */
public abstract class AbstractLoginFrame<T extends DialogModel> extends JFrame {

	/**
	 * DIALOG_PADDING = 10px<br>
	 */
	public static final int DIALOG_PADDING = 10;

	/**
	 * Presentation-Model of the Dialog.
	 */
	protected DialogPM<T> pm;

	/**
	 * Validator of the Dialog.
	 */
	protected DialogValidator<T> validator;

	/**
	 * CopyOnWriteArrayList lets a listener add or remove listeners while the list is being
	 * iterated, for example from inside willFinish(), without a ConcurrentModificationException.
	 */
	private final List<InxDialogListener> listeners = new CopyOnWriteArrayList<InxDialogListener>();

	/**
	 * Starts as true, so a frame that is disposed without going through a CloseTask reports itself
	 * as canceled.
	 */
	private boolean canceled = true;

	/**
	 * The model which is displayed in case of a long calculation of this dialog.
	 */
	private final GlassPaneInfoModel infoModel = new GlassPaneInfoModel();

	protected AbstractLoginFrame() {
		super();
	}

	/**
	 * @return the bean of the presentation model, or <code>null</code> if no PM is set
	 */
	public final T getModel() {
		return pm != null ? pm.getBean() : null;
	}

	/**
	 * Set the PM.
	 * 
	 * @param pm the pm to set
	 */
	public void setPM(DialogPM<T> pm) {
		this.pm = pm;
	}

	/**
	 * @param validator the validator to set
	 */
	public void setValidator(DialogValidator<T> validator) {
		this.validator = validator;
	}

	/**
	 * Shows an error for given validation role and property name. The error text will be displayed
	 * in the status bar of the dialog. After showing the error the component associated to the
	 * property (role) name gets the focus.<br>
	 * This method is useful if you have to/want to do a dialog validation not within the dialog.
	 * Wether the dialog has an error message set or not can be determined by calling
	 * {@linkplain #validateModel(boolean)}.<br>
	 * <br>
	 * Please keep in mind that this method is called on swing thread, so you don't need to care
	 * about event dispatching.
	 * 
	 * @param propertyName Name of property (e.g. <code>folderName</code>) for which the error
	 *        message should be shown. Errors for non-existent components might not be displayed.
	 * @param errMsg ValidationMessage to show as error message.
	 */
	public void showError(final String propertyName, final String errMsg) {

		// This check runs on the calling thread, before the Runnable is queued. If no PM is set,
		// getModel() returns null, and the message formatting then throws NullPointerException
		// instead of IllegalArgumentException.
		if (!(getModel() instanceof DialogValidatable)) {
			throw new IllegalArgumentException(String.format("Domain-model ('%s') must implement interface %s", getModel().getClass().getName(), DialogValidatable.class.getName()));
		}

		// The error is shown later, on the event dispatch thread. The model is read again there,
		// so it may differ from the one checked above if setPM is called in between.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				DialogValidatable domainModel = getModel();
				showError(errMsg, propertyName, domainModel);
				// Focus is moved only after the result is set, so the status line already shows
				// the message when the component gains focus.
				focusErroneousComponent(getMainPanel(), propertyName, domainModel);
			}
		});
	}

	/**
	 * Shows a warning message for given validation role and property name. The warning text will be
	 * displayed in the status bar of the dialog. After showing the warning the component associated
	 * to the property name gets the focus.<br>
	 * This method is useful if you have to/want to do a dialog validation not within the dialog.
	 * Wether the dialog has a warning message set or not can be determined by calling
	 * {@linkplain #validateModel(boolean)}.<br>
	 * <br>
	 * Please keep in mind that this method is called on swing thread, so you don't need to care
	 * about event dispatching.
	 * 
	 * @param propertyName Name of property (e.g. <code>folderName</code>) for which the warning
	 *        should be shown. Warnings for non-existent components might not be displayed.
	 * @param warningMsg ValidationMessage to show as warning in the dialog.
	 */
	public void showWarning(final String propertyName, final String warningMsg) {

		// Same precondition as showError. Without a PM the message formatting itself fails with
		// NullPointerException.
		if (!(getModel() instanceof DialogValidatable)) {
			throw new IllegalArgumentException(String.format("Domain-model ('%s') must implement interface %s", getModel().getClass().getName(), DialogValidatable.class.getName()));
		}

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				DialogValidatable domainModel = getModel();
				showWarning(warningMsg, propertyName, domainModel);
				focusErroneousComponent(getMainPanel(), propertyName, domainModel);
			}
		});
	}

	/**
	 * Creates a fault for a given property.
	 * 
	 * @param msg The error-message (has to fit into a line).
	 * @param propertyName The property the error belongs to.
	 * @param validatable Object which implements {@link DialogValidatable}.
	 * @see {@link #validateModel(boolean)}
	 */
	protected void showError(String msg, String propertyName, DialogValidatable validatable) {

		// A fresh support object is used each time, so the new result replaces any earlier
		// messages instead of adding to them.
		DialogValidationSupport dvs = new DialogValidationSupport(validatable);
		dvs.addError(propertyName, msg);
		// Calls pm without a null check. A PM must be set before this is called.
		pm.setValidationResult(dvs.getResult());
	}

	/**
	 * Creates a warning for a given property.
	 * 
	 * @param msg The warning-message (has to fit into a line).
	 * @param propertyName The property the warning belongs to.
	 * @param validatable Object which implements {@link DialogValidatable}.
	 * @see {@link #validateModel(boolean)}
	 */
	protected void showWarning(String msg, String propertyName, DialogValidatable validatable) {

		DialogValidationSupport dvs = new DialogValidationSupport(validatable);
		dvs.addWarning(propertyName, msg);
		pm.setValidationResult(dvs.getResult());
	}

	/**
	 * Searches for a component in the given panel with a given validation key and puts the focus
	 * thereon.
	 * 
	 * @param component Panel with the component(s) to search erroneous component in.
	 * @param propertyName Property (name) to search corresponding component for.
	 * @param validatable Object which implements {@link DialogValidatable}.
	 */
	protected void focusErroneousComponent(JComponent component, String propertyName, DialogValidatable validatable) {

		// The key must match the one the validator builds, role + "." + property, for the
		// component lookup to succeed.
		String validationKey = ValidationComponentHelper.createValidationKey(validatable.getValidationRole(), propertyName);

		JComponent c = ValidationComponentHelper.findComponentByValidationKey(component, validationKey);
		if (c != null) {
			// The focus cycle root is focused first, so the following requestFocus on the
			// component can succeed when it sits in a different cycle.
			if (c.getFocusCycleRootAncestor() != null) {
				c.getFocusCycleRootAncestor().requestFocus();
			}
			c.requestFocus();
		}

	}

	public void addDialogListener(InxDialogListener l) {
		listeners.add(l);
	}

	public GlassPaneInfoModel getInfoModel() {
		return infoModel;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void removeDialogListener(InxDialogListener l) {
		listeners.remove(l);
	}

	/**
	 * This gets executed before the action is really performed.
	 */
	protected class CloseTask extends Task<Boolean, Void> {

		/**
		 * true means the close was a cancel. Listeners then get willCancel()/canceled() instead of
		 * willFinish()/finished().
		 */
		private final boolean actionCanceled;

		public CloseTask(JFrame owner, boolean canceled) {
			super(new MilkPaneWindowInputBlocker(owner, infoModel));
			this.actionCanceled = canceled;
		}

		@Override
		protected Boolean doInBackground() throws Exception {
			// The first listener that vetoes stops the loop, so later listeners are not asked.
			// With no listeners the result is always true.
			if (!actionCanceled) {
				for (InxDialogListener l : listeners) {
					if (!l.willFinish()) {
						return false;
					}
				}
			} else {
				for (InxDialogListener l : listeners) {
					if (!l.willCancel()) {
						return false;
					}
				}
			}
			return true;
		}

		@Override
		protected void done() {
			// A null or false result leaves the frame open.
			try {
				Boolean willFinish = get();
				if (willFinish == null || !willFinish) {
					return;
				}
			} catch (Exception x) {
				// a failed check leaves the frame open, as a veto does
				return;
			}
			if (actionCanceled) {
				for (InxDialogListener l : listeners) {
					l.canceled();
				}
			} else {
				for (InxDialogListener l : listeners) {
					l.finished();
				}
			}
			// canceled is updated only here, just before dispose. isCanceled() therefore reflects
			// the last completed close.
			canceled = actionCanceled;
			dispose();
		}
	}

	protected class CloseAction extends AbstractAction {

		private final boolean actionCanceled;

		public CloseAction(boolean canceled) {
			// The button label comes from the translation key matching the close type.
			this(canceled, I18N.translate(canceled ? "Basic.Cancel" : "Basic.Ok"));
		}

		public CloseAction(boolean canceled, String name) {
			super(name);
			this.actionCanceled = canceled;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			TaskService service = LoaderContext.getTaskService();
			// The veto checks run as a Task through the shared TaskService, with the frame's input
			// blocked while they run.
			service.execute(new CloseTask(AbstractLoginFrame.this, actionCanceled));
		}
	}

	protected void fireShowListener() {
		for (InxDialogListener l : listeners) {
			l.show();
		}
	}

	/**
	 * Get the JComponent of the panel which is searched for the component belonging to an
	 * erroneous property.
	 * 
	 * @return JComponent of mainPanel.
	 */
	protected abstract JComponent getMainPanel();

	/**
	 * Validates the current bean.
	 * 
	 * @param displayValidationResult <code>true</code> if the result should be displayed on the
	 *        screen.
	 * @return <b>false</b> if everything was ok, otherwise <b>true</b>
	 */
	public boolean validateModel(boolean displayValidationResult) {
		// With no validator this always reports no errors and leaves the displayed result
		// untouched.
		boolean hasErrors = false;

		if (validator != null) {
			// Validates pm.getBean(), so a PM must be set whenever a validator is set.
			ValidationResult result = validator.validate(pm.getBean());
			// Note the inverted sense: the return value is true when there ARE errors.
			hasErrors = result.hasErrors();
			if (displayValidationResult) {
				pm.setValidationResult(result);
			}
		}
		return hasErrors;
	}

	/**
	 * After loading set a start focus on the component defined in the focus policy and from there
	 * following focus transversal policy components are tried to be reached.
	 * 
	 * @see FocusTraversalPolicy
	 * @see FocusTraversalPolicy#getDefaultComponent(Container)
	 */
	protected void setInitialFocus() {
		FocusTraversalPolicy policy = getFocusTraversalPolicy();
		if (policy != null) {
			Component component = policy.getDefaultComponent(this);
			if (component != null) {
				Component focusComp = traverseFocusPolicy(this, component, policy);
				if (focusComp != null) {
					focusComp.requestFocus();
				}
			}
		}
	}

	private Component traverseFocusPolicy(Container container, Component component, FocusTraversalPolicy policy) {
		return traverseFocusPolicy(container, component, component, policy, true);
	}

	/**
	 * Walks the traversal order from the default component until it reaches a text component or a
	 * list. Once the walk comes back round to the start, it gives up and returns null, which
	 * prevents endless recursion.
	 */
	private Component traverseFocusPolicy(Container container, Component component, Component origComponent, FocusTraversalPolicy policy, boolean firstRun) {
		// firstRun lets the start component itself be tested before the cycle check applies.
		if (component == null || (!firstRun && component == origComponent)) {
			return null;
		} else if (component instanceof JTextComponent) {
			return component;
		} else if (component instanceof JList<?>) {
			return component;
		} else {
			return traverseFocusPolicy(container, policy.getComponentAfter(container, component), origComponent, policy, false);
		}
	}

	/**
	 * Adds a listener which revalidates the model on every property change.
	 */
	protected void addValidationListener() {
		// Every bean property change triggers a full validation whose result is displayed.
		// getModel() must be non-null here, so a PM must be set first.
		getModel().addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				validateModel(true);
			}
		});
	}

	/**
	 * Adds a windows listener with the functionality to set the focus on a specific component after
	 * opening this dialog.
	 * 
	 * @see #setInitialFocus()
	 */
	protected void addWindowListener() {

		// The initial focus is set on windowOpened because focus requests made before the window
		// is displayable may not take effect.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {
				setInitialFocus();
			}
		});
	}
}
