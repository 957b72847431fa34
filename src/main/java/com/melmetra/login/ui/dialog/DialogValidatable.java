/*
 * Supplies the role name that prefixes validation message keys for a dialog.
 */
package com.melmetra.login.ui.dialog;

public interface DialogValidatable {

	String getValidationRole();

}
