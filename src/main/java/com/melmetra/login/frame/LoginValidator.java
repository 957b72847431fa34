/*
 * Checks a LoginModel in a fixed order and returns only the first problem found. A blank or
 * protocol-less server URL and a bad proxy host or port are errors. An empty user name, password
 * or proxy credential is a warning. Entries marked for deletion pass unchecked.
 */
package com.melmetra.login.frame;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.dialog.DialogValidator;
import com.jgoodies.validation.ValidationResult;

import org.apache.commons.lang.StringUtils;

public class LoginValidator extends DialogValidator<LoginModel>{

	@Override
	public ValidationResult doValidate(LoginModel validationTarget){
		// Deleting a login needs no further input, so every other rule is skipped.
		if(validationTarget.getSelectedCustomer().getType() == LoginSettings.LoginType.DELETE_LOGIN){
			return fine();
		}		
		if(StringUtils.isBlank(validationTarget.getCustomerURL())){
			return error("customerURL", I18N.translate("LoginDialog.UrlNotEmpty"));
		}
		if(!validationTarget.getCustomerURL().startsWith("http://") && !validationTarget.getCustomerURL().startsWith("https://")){
			return error("customerURL", I18N.translate("LoginDialog.ProtocolMissing"));
		}
		
		if(validationTarget.isProxyNeeded()){
			if(StringUtils.isBlank(validationTarget.getProxyUrl())){
				return error("proxyUrl", I18N.translate("LoginDialog.ProxyUrlNotEmpty"));
			}
			// matches() must cover the whole string, so these two patterns test for whitespace at
			// the very start or end, as in " proxy" or "proxy ".
			if(validationTarget.getProxyUrl().matches("^\\s.*") || validationTarget.getProxyUrl().matches(".*\\s$")){
				return error("proxyUrl", I18N.translate("LoginDialog.ProxyUrlNoBlanksBeginOrEnd"));
			}
			if(validationTarget.getProxyPort() == null){
				return error("proxyPort", I18N.translate("LoginDialog.ProxyPortNotEmpty"));
			}
			int port = validationTarget.getProxyPort();
			// Only ports 1..65535 are usable.
			if(port < 1 || port > 65535){
				return error("proxyPort", I18N.translate("LoginDialog.ProxyPortOutOfRange"));
			}
		}
		
		// Errors above are reported before these warnings: a model with port 0 and an empty user
		// name reports only the port.
		if(StringUtils.isBlank(validationTarget.getUsername())){
			return warn("username", I18N.translate("LoginDialog.UserNotEmpty"));
		}
		if(StringUtils.isBlank(validationTarget.getPassword())){
			return warn("password", I18N.translate("LoginDialog.PasswordNotEmpty"));
		}
		
		// Proxy credentials are checked only when a proxy is used and it needs authentication.
		if(validationTarget.isProxyNeeded() && validationTarget.isProxyAuthenticationNeeded()){
			if(StringUtils.isBlank(validationTarget.getProxyUser())){
				return warn("proxyUser", I18N.translate("LoginDialog.ProxyUserNotEmpty"));
			}
			if(StringUtils.isBlank(validationTarget.getProxyPassword())){
				return warn("proxyPassword", I18N.translate("LoginDialog.ProxyPasswordNotEmpty"));
			}
		}
		
		return fine();
	}

}
