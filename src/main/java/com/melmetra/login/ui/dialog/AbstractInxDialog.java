package com.melmetra.login.ui.dialog;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.i18n.I18N;
import com.jgoodies.validation.ValidationResult;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Abstract dialog class that other dialogs should extend.
 */
public abstract class AbstractInxDialog<T extends DialogModel> extends JDialog {

	/**
	 * Standard dialog padding.
	 */
	public static final int DIALOG_PADDING = 10;
	
	/**
	 * The presentation model of this dialog.
	 */
	protected DialogPM<T> pm;

	/**
	 * The validator of this dialog.
	 */
	protected DialogValidator<T> validator;

	/**
	 * Copy-on-write so listeners may be added or removed while close tasks iterate in the
	 * background.
	 */
	private final List<InxDialogListener> listeners = new CopyOnWriteArrayList<InxDialogListener>();
	
	/**
	 * Stays true until a CloseTask completes, so closing by other means reports the dialog as
	 * canceled.
	 */
	private boolean canceled = true;
	private final GlassPaneInfoModel infoModel;
	
	/**
	 * Dialog must be created with an owner.
	 *
	 * @param owner
	 *           the dialog's owner
	 */
	public AbstractInxDialog(Dialog owner) {
		super(owner);
		infoModel = new GlassPaneInfoModel();
	}

	/**
	 * Dialog must be created with an owner.
	 *
	 * @param owner
	 *           the dialog's owner
	 */
	public AbstractInxDialog(Frame owner) {
		super(owner);
		infoModel = new GlassPaneInfoModel();
	}

	/**
	 * Returns the bean of the presentation model, or <code>null</code> if no presentation model is attached.
	 */
	public final T	getModel() {
		return pm != null ? pm.getBean() : null;
	}

	/**
	 * Attach the presentation model.
	 *
	 * @param pm
	 *           the presentation model
	 */
	public void setPM(DialogPM<T> pm) {
		this.pm = pm;
	}

	/**
	 * Attach the validator.
	 *
	 * @param validator
	 *           the validator
	 */
	public void setValidator(DialogValidator<T> validator) {
		this.validator = validator;
	}

	/**
	 * Display an error message in this dialog.
	 *
	 * @param propertyName
	 *           name of the concerned property, e.g.
	 *           DialogModel.EMAIL_PROPERTY.
	 * @param errMsg
	 *           error message
	 */
	public void showError(final String propertyName, final String errMsg) {
		// Checked on the caller's thread so a wrong model fails immediately; a null model fails
		// here with a NullPointerException when building the message.
		if (getModel() instanceof DialogValidatable == false) {
			throw new IllegalArgumentException(String.format("Domain-model ('%s') must implement interface %s", getModel().getClass().getName(), DialogValidatable.class.getName()));
		}
		// Deferred to the event thread since it updates the validation result and moves focus.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				final DialogValidatable domainModel = getModel();
				showError(errMsg, propertyName, domainModel);
				focusErroneousComponent(getMainPanel(), propertyName, domainModel);
			}
		});
	}

	/**
	 * Display a warning message in this dialog.
	 *
	 * @param propertyName
	 *           name of the concerned property, e.g.
	 *           DialogModel.EMAIL_PROPERTY.
	 * @param warningMsg
	 *           warning message
	 */
	public void showWarning(final String propertyName, final String warningMsg) {
		if (getModel() instanceof DialogValidatable == false) {
			throw new IllegalArgumentException(String.format("Domain-model ('%s') must implement interface %s", getModel().getClass().getName(), DialogValidatable.class.getName()));
		}
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				final DialogValidatable domainModel = getModel();
				showWarning(warningMsg, propertyName, domainModel);
				focusErroneousComponent(getMainPanel(), propertyName, domainModel);
			}
		});
	}
	
	/**
	 * Create an error and add to ValidationResult. 
	 */
	protected void showError(final String msg, final String propertyName, DialogValidatable validatable) {
		final DialogValidationSupport dvs = new DialogValidationSupport(validatable);
		dvs.addError(propertyName, msg);
		pm.setValidationResult(dvs.getResult());
	}
	
	/**
	 * Create a warning and add to ValidationResult. 
	 */
	protected void showWarning(final String msg, final String propertyName, DialogValidatable validatable) {
		final DialogValidationSupport dvs = new DialogValidationSupport(validatable);
		dvs.addWarning(propertyName, msg);
		pm.setValidationResult(dvs.getResult());
	}

	/**
	 * Focus the component with corresponding validation key.
	 * 
	 * @param component a given parent component
	 * @param propertyName name of the concerned property, e.g. DialogModel.EMAIL_PROPERTY
	 * @param validatable domain-model implementing {@link DialogValidatable}
	 */
	protected void focusErroneousComponent(final JComponent component, final String propertyName, DialogValidatable validatable) {
		// find component matching the validation key defined by
		// validator
		String validationKey = 
				ValidationComponentHelper.createValidationKey(validatable.getValidationRole(), 
															  propertyName);
		final JComponent c = ValidationComponentHelper.findComponentByValidationKey(
				component, 
				validationKey);
		// there might not be found any component
		if (c != null) {
			// focus the component
			if (c.getFocusCycleRootAncestor() != null) {
				// The focus-cycle root is focused first so the component's own request can succeed
				// inside it.
				c.getFocusCycleRootAncestor().requestFocus();
			}
			c.requestFocus();
		}
	}
	
	/**
	 * Adds the given {@link InxDialogListener} to this dialogs listener queue.
	 */
	public void addDialogListener(InxDialogListener l) {
		listeners.add(l);
	}

	public GlassPaneInfoModel getInfoModel() {
		return infoModel;
	}
	
	/**
	 * 
	 * @return the canceled
	 */
	public boolean isCanceled() {
		return canceled;
	}
	/**
	 * Removes the specified {@link InxDialogListener} from this dialogs queue.
	 */
	public void removeDialogListener(InxDialogListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Asks every listener in the background whether closing may proceed; any false vetoes the
	 * close, and only then are finished or canceled notified and the dialog disposed.
	 */
	protected class CloseTask extends Task<Boolean, Void> {
		private final boolean actionCanceled;
		
		public CloseTask(JDialog owner, boolean canceled) {
			// Blocks the dialog's input with the info model's glass pane while listeners decide.
			super(new MilkPaneWindowInputBlocker(owner, infoModel));
			this.actionCanceled = canceled;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground() throws Exception {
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
		
		protected void done() {
			try {
				final Boolean willFinish = get();
				// A veto keeps the dialog open without notifying anyone.
				if (willFinish == null || !willFinish) {
					return;
				}
	    	} catch (final Exception x) {
	    		// a failed check keeps the dialog open, as a veto does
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
			// Recorded only after a successful close, so isCanceled reflects the action that
			// actually closed the dialog.
			AbstractInxDialog.this.canceled = actionCanceled;
			dispose();
		}
	}
	
	protected class CloseAction extends AbstractAction {
		private final boolean actionCanceled;
		
		public CloseAction(boolean canceled) {
			this(
					canceled,
					canceled ? I18N.translate("Basic.Cancel") : I18N.translate("Basic.Ok"));
		}
		
		public CloseAction(boolean canceled, String name) {
			super(name);
			this.actionCanceled = canceled;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			TaskService service = LoaderContext.getTaskService();
			// Run through the task service rather than directly so listener checks do not block
			// the event thread.
			service.execute(new CloseTask(AbstractInxDialog.this, actionCanceled));
		}
	}
	
	/**
	 * Notifies all listeners that the dialog is shown.
	 */
	protected void fireShowListener() {
		for (InxDialogListener l : listeners) {
			l.show();
		}
	}
	
	/**
	 * Returns the main component of this dialog. Needed for focusing erroneous components.
	 */
	protected abstract JComponent getMainPanel();
	

	/**
	 * Validates the model
	 *
	 * @return <code>true</code> in case the model contains errors.
	 */
	public boolean validateModel(boolean displayValidationResult) {
		boolean hasErrors = false;
		// Without a validator the model always counts as error-free.
		if (validator != null) {
			// Assumes a presentation model is attached whenever a validator is set.
			final ValidationResult result = validator.validate(pm.getBean());
			hasErrors = result.hasErrors();
			if (displayValidationResult) {
				pm.setValidationResult(result);
			}
		}
		return hasErrors;
	}
	
	/**
	 * Puts focus to initial component based on focus policy.
	 */
	protected void setInitialFocus() {
		final FocusTraversalPolicy policy = getFocusTraversalPolicy();
		if (policy != null) {
			final Component component = policy.getDefaultComponent(this);
			if (component != null) {
				// search first matching component (text-field/area, list-selection, ...)
				final Component focusComp = traverseFocusPolicy(this, component, policy);
				if (focusComp != null) {
					focusComp.requestFocus();
				}
			}
		}
	}
	
	/**
	 * We check whether the given <strong>component</strong> is "focus compatible" (e.g. it's a {@link JTextComponent}).
	 * If that's not the case, function is called recursively for {@link FocusTraversalPolicy#getComponentAfter(Container, Component)}
	 * as a garbage-protection we also pass <strong>component</strong>, so we'll traverse the whole focus-
	 * policy at most once. 
	 * <p>
	 * The component will be returned (and we recursively step out of function), if the given <strong>component</strong>
	 * is "focus compatible"; <code>null</code> is returned if all components have been traversed.
	 * <p>
	 * This function is "null"-safe.
	 * 
	 * @param container the container where the component is located
	 * @param component the component with the desired focus
	 * @param policy the focus policy
	 * @return the found {@link Component} or <code>null</code> if none could be found.
	 */
	private Component	traverseFocusPolicy(Container container, Component component, FocusTraversalPolicy policy)
	{
		return traverseFocusPolicy(container, component, component, policy, true);
	}
	
	private Component	traverseFocusPolicy(Container container, Component component, Component origComponent, FocusTraversalPolicy policy, boolean firstRun)
	{
		// Stops after one full cycle back to the starting component, or when the policy returns
		// null, so a policy without any matching component cannot recurse forever.
		if (component == null || (firstRun == false && component == origComponent)) {
			return null;
		}
		if (component instanceof JTextComponent) { // or other base-types (JComboBox, ...)
			return component;
		}
		if (component instanceof JList<?>) {
			return component;
		}
		// traverse..
		return traverseFocusPolicy(container, policy.getComponentAfter(container, component), origComponent, policy, false);
	}
	
	/**
	 * Adds listener for model changes.
	 */
	protected void addValidationListener() {
		// Every property change revalidates and shows the result; requires a model to be attached
		// first.
		getModel().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				validateModel(true);
			};
		});
	}
	
	/**
	 * Adds listener for window actions.
	 */
	protected void addWindowListener() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Put focus to initial component
				setInitialFocus();
			}
		});
	}
	
	/**
	 * Binds the escape key to disposing the given {@link JDialog}.
	 */
	protected void attachEscapeKeyBinding(final JDialog dialog) {
		final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		dialog.getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Escape disposes directly, bypassing CloseTask, so listeners are not asked and
				// isCanceled keeps its current value.
				dialog.dispose();
			}
		}, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		String name = super.getName();
		// A default derived from the class name gives each dialog type a stable name when none was
		// set.
		if (name == null) {
			name = "dlg_" + getClass().getSimpleName();
		}
		return name;
	}
	
}
