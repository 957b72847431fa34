/*
 * Checks a password-change model and returns either one error keyed by a model property or a fine
 * result. The checks run in a fixed order and stop at the first failure: an empty new password,
 * then the directive-based checker on username, old and new password, then a blank old password,
 * then a confirmation mismatch.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.rest.PasswordDirectiveDTO;
import com.melmetra.login.ui.dialog.DialogValidator;
import com.melmetra.login.util.SecurePasswordChecker;
import com.jgoodies.common.base.Strings;
import com.jgoodies.validation.ValidationResult;

public class ChangePasswordValidator extends DialogValidator<ChangePasswordModel> {

	private final SecurePasswordChecker passwordChecker;

	public ChangePasswordValidator(PasswordDirectiveDTO passwordDirective) {
		passwordChecker = new SecurePasswordChecker(passwordDirective);
	}

	@Override
	public ValidationResult doValidate(ChangePasswordModel validationTarget) {
		
		String username = validationTarget.getUsername();
		String oldPassword = validationTarget.getOldPassword();
		String newPassword = validationTarget.getNewPassword();
		String confirmedPassword = validationTarget.getNewPasswordConfirmation();

		// This uses isEmpty, not isBlank, so a new password of only spaces passes here and is left
		// to the checker.
		if (Strings.isEmpty(newPassword)) {
			return error(ChangePasswordModel.PROPERTYNAME_NEW_PASSWORD, I18N.translate("LocalClient.ChangePassword_emptyPasswordNotAllowed"));
		}

        SecurePasswordChecker.CheckResult checkResult = passwordChecker.checkPassword(username, oldPassword, newPassword);

        switch (checkResult) {
            case SUCCESS:
                // Reached only when the checker accepts the new password, so a checker error is
                // reported before a missing old password.
                if (Strings.isBlank(oldPassword)) {
                    return error(ChangePasswordModel.PROPERTYNAME_OLD_PASSWORD, I18N.translate("LocalClient.ChangePassword_oldPasswordNotStated"));
                }
                // newPassword is non-empty here, so a null confirmation also fails. For example,
                // new "abc" with confirmation "abd" puts the error on the confirmation property.
                if (!newPassword.equals(confirmedPassword)) {
                    return error(ChangePasswordModel.PROPERTYNAME_NEW_PASSWORD_CONFIRMATION, I18N.translate("LocalClient.ChangePassword_errorMessage01"));
                }
                return fine();
            case ERROR_CONTROL_CHARACTER:
    		case ERROR_MIN_LENGTH_CHECK:
    		case ERROR_MIN_LOWER_CASE:
    		case ERROR_MIN_NUMBERS:
    		case ERROR_MIN_SPECIAL_CHARACTERS:
    		case ERROR_MIN_UPPER_CASE:
    		case ERROR_PASSWORD_EQUALS_OLDPASSWORD:
    		case ERROR_PASSWORD_CONTAINS_USERNAME:
    		case ERROR_PASSWORD_EQUALS_USERNAME:
    		case ERROR_SPACE_CHARACTER:
                return error(ChangePasswordModel.PROPERTYNAME_NEW_PASSWORD, I18N.translate(I18N.translate(checkResult.getI18nKey(), checkResult.getArguments())));
            // Any CheckResult value not listed above yields a fixed, untranslated message on the
            // new-password property.
            default:
                return error(ChangePasswordModel.PROPERTYNAME_NEW_PASSWORD, "illegal state!");
        }
	}
}
