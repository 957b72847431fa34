/*
 * Holds the inputs for a password change: a username fixed at construction and three password
 * strings that change through setValueAndFireEvent. The property constants are the shared keys:
 * the view binds and marks its fields by them, and the validator reports its errors under them.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.ui.dialog.DialogModel;

public class ChangePasswordModel extends DialogModel {

    public static final String PROPERTYNAME_OLD_PASSWORD = "oldPassword";
    public static final String PROPERTYNAME_NEW_PASSWORD = "newPassword";
    public static final String PROPERTYNAME_NEW_PASSWORD_CONFIRMATION = "newPasswordConfirmation";

	/**
	 * Fixed for the model's lifetime; the validator passes it to the password checker, which has
	 * results for passwords equal to or containing it.
	 */
	private final String username;

    private String oldPassword;
    private String newPassword;
    private String newPasswordConfirmation;

    public ChangePasswordModel(String username) {
    	this.username = username;
	}

    public String getNewPasswordConfirmation() {
        return newPasswordConfirmation;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

	public String getUsername() {
		return username;
	}

    public void setNewPasswordConfirmation(String passwordConfirmation) {
        setValueAndFireEvent(PROPERTYNAME_NEW_PASSWORD_CONFIRMATION, passwordConfirmation);
    }

    public void setNewPassword(String newPassword) {
        setValueAndFireEvent(PROPERTYNAME_NEW_PASSWORD, newPassword);
    }

    public void setOldPassword(String oldPassword) {
        setValueAndFireEvent(PROPERTYNAME_OLD_PASSWORD, oldPassword);
    }
}
