package com.melmetra.login.ui.dialog;

import com.jgoodies.binding.beans.Model;

/**
 * Abstract base class for domain model objects
 */
public abstract class AbstractModel extends Model {

	/**
	 * Sets the value for the given property using reflection and fires the PropertyChangeListener
	 * afterwards. This is just a generic helper method. Incorrect use may lead to inconsistent data
	 * structures.
	 * 
	 * @param propertyName Canonical name of the property whose value should be changed.
	 * @param value New value for property.
	 */
	protected void setValueAndFireEvent(String propertyName, Object value) {
		// The old value comes back from the reflective set. The event is fired after the field has
		// already changed, so listeners see the new state.
		Object oldValue = PropertyChangeHelper.setValue(this, propertyName, value);
		// Model fires nothing when the old and new values are equal and non-null.
		firePropertyChange(propertyName, oldValue, value);
	}
}
