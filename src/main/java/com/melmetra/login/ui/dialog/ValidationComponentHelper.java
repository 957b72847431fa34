package com.melmetra.login.ui.dialog;

import com.jgoodies.validation.view.ValidationComponentUtils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Denotes a JComponent to a given property and thus creating a validation key. Usage: <code>mark(txt_someComponent,
 * DialogModel.PROPERTYNAME_VALUE).mark(txt_someOtherComponent, DialogModel.PROPERTYNAME_OTHER_VALUE)</code>
 * 
 */
public class ValidationComponentHelper {

	private final DialogValidatable	target;

	public ValidationComponentHelper(DialogValidatable target) {
		if (target == null) {
			throw new IllegalArgumentException("target must not be null");
		}
		this.target = target;
	}

	/**
	 * Marks the given component with the validation key of the given property name.
	 * 
	 * @param comp
	 *            usually the component to enable/disable
	 * @param propertyName
	 *            name of the property
	 * @return this (fluent)
	 */
	public ValidationComponentHelper mark(JComponent comp, String propertyName) {
		// Example: role "login" and property "user" mark the component with "login.user", the same
		// key DialogValidationSupport gives its messages.
		ValidationComponentUtils.setMessageKey(comp, createValidationKey(target.getValidationRole(), propertyName));
		return this;
	}

	/**
	 * Marks the given component with the validation key of the given submodel property name.
	 * 
	 * @param comp
	 *            usually the component to enable/disable
	 * @param subModelPropertyName
	 *            name of the submodel
	 * @param propertyName
	 *            name of the property
	 * @return this (fluent)
	 */
	public ValidationComponentHelper mark(JComponent comp, String subModelPropertyName, String propertyName) {
		ValidationComponentUtils.setMessageKey(comp, createValidationKey(target.getValidationRole(), subModelPropertyName, propertyName));
		return this;
	}

	/**
	 * Generates a key for ValidationMessages
	 * 
	 * @param validationRole
	 *            the role name of the pm
	 * @param propertyName
	 *            the name of the related property
	 * @return the validation message key
	 */
	public static String createValidationKey(String validationRole, String propertyName) {
		return validationRole + "." + propertyName;
	}

	/**
	 * Generates a key for ValidationMessages.
	 * 
	 * @param validationRole
	 *            the role name of the pm
	 * @param subModelPropertyName
	 *            the submodelname
	 * @param propertyName
	 *            the name of the related property
	 * @return the validation message key
	 */
	public static String createValidationKey(String validationRole, String subModelPropertyName, String propertyName) {
		return validationRole + "." + subModelPropertyName + "." + propertyName;
	}

	/**
	 * Depth-first search through child containers; returns the first match, or null when none is
	 * found.
	 */
	public static JComponent findComponentByValidationKey(Container container, String validationKey) {
		for (Component c : container.getComponents()) {
			if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;
				Object[] keys = ValidationComponentUtils.getMessageKeys(jc);
				if (keys != null) {
					for (Object key : keys) {
						// Calling equals on validationKey rather than on the key tolerates null
						// keys, but validationKey itself must not be null.
						if (validationKey.equals(key)) {
							return jc;
						}
					}
				}
				jc = findComponentByValidationKey(jc, validationKey);
				if (jc != null) {
					return jc;
				}
			}
		}
		return null;
	}

}
