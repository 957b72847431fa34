/*
 * Validates the organisation-selection inputs on the LoginModel in a fixed order and returns the
 * first problem found. Deleting a login skips every check. Otherwise the customer URL must be
 * non-blank and carry an http or https prefix. When a proxy is needed, its URL and port are
 * checked and, if authentication is needed, its user and password. Missing proxy credentials are
 * reported as warnings, and every other failure as an error.
 */
package com.melmetra.login.frame;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.dialog.DialogValidator;
import com.jgoodies.validation.ValidationResult;

import org.apache.commons.lang.StringUtils;

class OrganisationSelectionStepValidator extends DialogValidator<LoginModel> {

  @Override
  public ValidationResult doValidate(LoginModel validationTarget) {

    // Deleting a saved login needs no URL or proxy data, so it passes before any field is
    // inspected.
    if (validationTarget.getSelectedCustomer().getType() == LoginSettings.LoginType.DELETE_LOGIN) {
      return fine();
    }

    if (StringUtils.isBlank(validationTarget.getCustomerURL())) {
      return error("customerURL", I18N.translate("LoginDialog.UrlNotEmpty"));
    }
    if (!(validationTarget.getCustomerURL().startsWith("http://") || validationTarget.getCustomerURL().startsWith(
        "https://"))) {
      return error("customerURL", I18N.translate("LoginDialog.ProtocolMissing"));
    }

    if (validationTarget.isProxyNeeded()) {
      if (StringUtils.isBlank(validationTarget.getProxyUrl())) {
        return error("proxyUrl", I18N.translate("LoginDialog.ProxyUrlNotEmpty"));
      }
      // Rejects leading or trailing whitespace, e.g. "proxy.local " fails, while blanks inside the
      // value are allowed.
      if (validationTarget.getProxyUrl().matches("^\\s.*") || validationTarget.getProxyUrl().matches(".*\\s$")) {
        return error("proxyUrl", I18N.translate("LoginDialog.ProxyUrlNoBlanksBeginOrEnd"));
      }
      if (validationTarget.getProxyPort() == null) {
        return error("proxyPort", I18N.translate("LoginDialog.ProxyPortNotEmpty"));
      } else {
        // Unboxing is safe only after the null check above. The accepted range is 0 to 65535
        // inclusive, so 0 passes and 65536 fails.
        int port = validationTarget.getProxyPort();
        if (port < 0 || port > 0xFFFF) {
          return error("proxyPort", I18N.translate("LoginDialog.ProxyPortOutOfRange"));
        }
      }
    }

    // Credential checks run only when both flags are set and are reported as warnings rather than
    // errors.
    if (validationTarget.isProxyNeeded() && validationTarget.isProxyAuthenticationNeeded()) {
      if (StringUtils.isBlank(validationTarget.getProxyUser())) {
        return warn("proxyUser", I18N.translate("LoginDialog.ProxyUserNotEmpty"));
      }
      if (StringUtils.isBlank(validationTarget.getProxyPassword())) {
        return warn("proxyPassword", I18N.translate("LoginDialog.ProxyPasswordNotEmpty"));
      }
    }

    return fine();
  }
}
