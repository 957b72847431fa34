/*
 * Requires a non-blank username and then a non-blank password, with whitespace-only counting as
 * blank; the first missing value yields a warning, and otherwise the result is fine.
 */
package com.melmetra.login.frame;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.dialog.DialogValidator;
import com.jgoodies.validation.ValidationResult;

import org.apache.commons.lang.StringUtils;

class XPROLoginStepValidator extends DialogValidator<LoginModel> {

  @Override
  public ValidationResult doValidate(LoginModel validationTarget) {

    if (StringUtils.isBlank(validationTarget.getUsername())) {
      return warn("username", I18N.translate("LoginDialog.UserNotEmpty"));
    }
    if (StringUtils.isBlank(validationTarget.getPassword())) {
      return warn("password", I18N.translate("LoginDialog.PasswordNotEmpty"));
    }

    return fine();
  }
}
