package com.melmetra.login.ui.dialog;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.Validator;
import com.jgoodies.validation.message.SimpleValidationMessage;

/**
 * Abstract implementation to the validator interface {@link Validator}.<br>
 * As the {@link Validator} interface doesn't bother the model for which the validation is
 * performed, this class provides neat methods which create the output results for the models
 * validations immediately.
 * 
 * Using the {@link Validator} interface the {@link #validate(Object)} has to be called first to
 * initialize this validator. In case that has not been done, an {@link IllegalStateException} is
 * thrown when trying to use any of the convenience methods like
 * {@link #subError(String, String, String)}.
 */
public abstract class AbstractValidator<T extends DialogValidatable> implements Validator<T> {

	/**
	 * Result of the validation.
	 */
	private ValidationResult result;

	/**
	 * The object which is checked.
	 */
	private DialogValidatable target;

	/**
	 * Creates a message in the results and returns them.
	 * 
	 * @param msg the message
	 * @param level the level (error OR warning)
	 * @param key the validation key
	 * 
	 * @return the validation result containing the message.
	 */
	private ValidationResult createMessage(String msg, Severity level, String key) {
		// Each message creates a new result and overwrites the field. A result therefore holds
		// exactly one message, and callers must merge results themselves to report several.
		result = new ValidationResult();
		result.add(new SimpleValidationMessage(msg, level, key));
		return result;
	}

	/**
	 * Creates a message in the results and returns them on the target object.<br>
	 * <b>Hint:</b> Execute <code>setTarget(validatable)</code> for setting the target object.
	 * 
	 * @param msg the message
	 * @param level the level (error OR warning)
	 * @param propertyName the name of property which will be prefixed with the ValidationRole, thus
	 *        giving the unique validation key.
	 * 
	 * @return the validation result containing the message.
	 * 
	 * @exception IllegalStateException Can be thrown if no target object is set.
	 */
	private ValidationResult createMessageForTarget(String msg, Severity level, String propertyName) {

		// target is set only by validate() or setTarget(). The target-based helpers fail when
		// called before either.
		if (target == null) {
			throw new IllegalStateException("Validation target must no be null! (Hint: try to set target first using setTarget())");
		}
		// Example: role "LoginModel" and property "user" give the key "LoginModel.user". This must
		// match the key used for component lookup.
		return createMessage(msg, level, target.getValidationRole() + "." + propertyName);
	}

	/**
	 * Workhorse method which checks the target and returns the results.<br>
	 * {@link #validate(DialogValidatable)} sets the target before calling this method; when called
	 * directly, the target has to be set first.
	 * 
	 * @param validationTarget The target of the validation
	 * 
	 * @return Validation result for given target.
	 */
	public abstract ValidationResult doValidate(T validationTarget);

	/**
	 * Convenience method for expressing a error in the convenience form. Validation role is expected
	 * to be set previously.<br>
	 * It creates a {@linkplain ValidationMessage} in the standard manner having severity and key
	 * created automatically.
	 * 
	 * @param propertyName Name of the property to append to the validation role.
	 * @param msg Message to display to the user.
	 * 
	 * @return A {@linkplain ValidationResult} image of the new.
	 */
	public ValidationResult error(String propertyName, String msg) {
		// The key is built from the current target's role.
		return createMessageForTarget(msg, Severity.ERROR, propertyName);
	}

	/**
	 * Convenience method for expressing a error in the convenience form. It creates a
	 * {@linkplain ValidationMessage} in the standard manner having severity and key created
	 * automatically.<br>
	 * This method doesn't check if target is already set but instead creates the results
	 * immediately. Target won't be set afterwards.
	 * 
	 * @param role Validation role to use proceeded to it a delimiter.
	 * @param propertyName Name associated with the displayed implication.
	 * @param msg Message concerning the error.
	 * 
	 * @return A {@linkplain ValidationResult} image of the new error.
	 */
	public ValidationResult error(String role, String propertyName, String msg) {
		// Needs no target. The caller supplies the role explicitly.
		return createMessage(msg, Severity.ERROR, role + "." + propertyName);
	}

	/**
	 * Convenience method for expressing a error in the convenience form. Also this variant of the
	 * error method expects a subModel name to being prefixed to the propertName. Validation role is
	 * expected to be set previously.<br>
	 * It creates a {@linkplain ValidationMessage} in the standard manner having severity and key
	 * created automatically.
	 * 
	 * @param subModelPropertyName Property name of the (sub)model to get the validation role from.
	 * @param propertyName Name of the property to append to the validation role.
	 * @param msg Message string describing the error.
	 * @return A {@linkplain ValidationResult} image of the new error.
	 */
	public ValidationResult subError(String subModelPropertyName, String propertyName, String msg) {
		// Example: sub-model "server" and property "host" with role "LoginModel" give
		// "LoginModel.server.host".
		return createMessageForTarget(msg, Severity.ERROR, subModelPropertyName + "." + propertyName);
	}

	/**
	 * Creates an 'empty' {@linkplain ValidationResult}, so we can fill it with all the different kind
	 * of messages we need.
	 * 
	 * @return An empty {@linkplain ValidationResult}-instance.
	 */
	public ValidationResult fine() {
		return new ValidationResult();
	}

	/**
	 * @return the target
	 */
	public DialogValidatable getTarget() {
		return target;
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(DialogValidatable target) {
		// The identity check only avoids a redundant assignment. A null target is accepted.
		if (this.target != target) {
			this.target = target;
		}
	}

	@Override
	public final ValidationResult validate(T validationTarget) {
		// The target is set before doValidate, so the target-based helpers work inside it. The
		// target stays set after validation returns.
		setTarget(validationTarget);
		return doValidate(validationTarget);
	}

	/**
	 * Convenience method for expressing a warning in the convenience form. Validation role is
	 * expected to be set previously.<br>
	 * It creates a {@linkplain ValidationMessage} in the standard manner having severity and key
	 * created automatically.
	 * 
	 * @param propertyName Name associated with the displayed implication.
	 * @param msg Message string with a warning.
	 * 
	 * @return A {@linkplain ValidationResult} image of the new warning.
	 */
	public ValidationResult warn(String propertyName, String msg) {
		// Warning counterpart of error(propertyName, msg). It also requires a target.
		return createMessageForTarget(msg, Severity.WARNING, propertyName);
	}

	/**
	 * Convenience method for expressing a warning in the convenience form. Also this variant of the
	 * warning method expects a subModel name to being prefixed to the propertName. Validation role is
	 * expected to be set previously.<br>
	 * It creates a {@linkplain ValidationMessage} in the standard manner having severity and key
	 * created automatically.
	 * 
	 * @param subModelPropertyName Property name of the (sub)model to get the validation role from.
	 * @param propertyName Name of the property to append to the validation role.
	 * @param msg Message string with a warning.
	 * @return A {@linkplain ValidationResult} image of the new error.
	 */
	public ValidationResult subWarn(String subModelPropertyName, String propertyName, String msg) {
		// Key layout is the same as subError.
		return createMessageForTarget(msg, Severity.WARNING, subModelPropertyName + "." + propertyName);
	}

	/**
	 * Convenience method for expressing a warning in the convenience form. It creates a
	 * {@linkplain ValidationMessage} in the standard manner having severity and key created
	 * automatically.
	 * 
	 * @param role Validation role to use proceeded to it a delimiter.
	 * @param propertyName Name associated with the displayed implication.
	 * @param msg Message concerning warning.
	 * 
	 * @return A {@linkplain ValidationResult} image of the new warning.
	 */
	public ValidationResult warn(String role, String propertyName, String msg) {
		// Needs no target. The key is built as role + "." + propertyName.
		return createMessage(msg, Severity.WARNING, role + "." + propertyName);
	}

}
