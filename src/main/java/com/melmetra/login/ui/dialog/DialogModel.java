/*
 * Base dialog model whose validation role is its runtime class's simple name, and which re-fires
 * passed-in property change events.
 */
package com.melmetra.login.ui.dialog;

import java.beans.PropertyChangeEvent;

public class DialogModel extends AbstractModel implements DialogValidatable {

	@Override
	public String getValidationRole() {
		return this.getClass().getSimpleName();
	}

	public void fireSubPropertyChanged(PropertyChangeEvent evt) {
		// The event goes out unchanged, so this model's listeners also receive changes reported by
		// other beans.
		firePropertyChange(evt);
	}
}
