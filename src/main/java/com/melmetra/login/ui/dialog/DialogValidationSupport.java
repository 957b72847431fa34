/*
 * Collects error and warning messages for one validatable target into a single validation result.
 * Each message key joins the target's role and the property name, so a message matches components
 * marked under the same key.
 */
package com.melmetra.login.ui.dialog;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.message.SimpleValidationMessage;

public class DialogValidationSupport {

	private final DialogValidatable	target;
	private final ValidationResult	result;

	public DialogValidationSupport(DialogValidatable target) {
		if (target == null) {
			throw new IllegalArgumentException("target must not be null!");
		}
		this.target = target;
		result = new ValidationResult();
	}

	public void addError(String propertyName, String msg) {
		result.add(createMessage(propertyName, msg, Severity.ERROR));
	}

	public void addWarning(String propertyName, String msg) {
		result.add(createMessage(propertyName, msg, Severity.WARNING));
	}

	public ValidationResult getResult() {
		return result;
	}

	public boolean isEmpty() {
		return result.isEmpty();
	}

	private ValidationMessage createMessage(String propertyName, String msg, Severity level) {
		// The role is read on every call, so a changed role affects only messages added after the
		// change.
		String key = ValidationComponentHelper.createValidationKey(target.getValidationRole(), propertyName);
		return new SimpleValidationMessage(msg, level, key);
	}

}
