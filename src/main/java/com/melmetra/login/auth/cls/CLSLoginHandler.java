/*
 * Performs a login against a CLS server through one REST client, which also serves as the
 * handler's streaming downloader. startLoginProcedure sends the start request and sets the
 * successfullyLoginDone flag from the response: a forced password change opens a dialog and leaves
 * the flag false, a locked account shows an error, and otherwise the server's client dependencies
 * go into the login context. The flag stays false until a later call succeeds, and resetLogin
 * clears it. buildClientArguments then copies credentials, proxy settings, locale, URLs and the
 * given paths into ClsClientArguments for the client launch.
 */
package com.melmetra.login.auth.cls;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.auth.LoginHandler;
import com.melmetra.login.auth.xpro.CustomerLoginHandler;
import com.melmetra.login.dialog.ChangePasswordDialog;
import com.melmetra.login.dialog.ChangePasswordModel;
import com.melmetra.login.dialog.ChangePasswordValidator;
import com.melmetra.login.frame.LoginFrameWrapper;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.process.arguments.ClientArguments;
import com.melmetra.login.process.arguments.ClsClientArguments;
import com.melmetra.login.resolver.StreamingDownloader;
import com.melmetra.login.rest.PasswordChangeException;
import com.melmetra.login.rest.PasswordDirectiveDTO;
import com.melmetra.login.rest.cls.ClsClientLoginResponse;
import com.melmetra.login.rest.cls.ClsLoginRestClient;
import com.melmetra.login.rest.cls.ClsUnauthorizedException;
import com.melmetra.login.ui.UIConstants;
import com.melmetra.login.ui.dialog.InxDialogAdapter;
import com.melmetra.login.util.StringUtils;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CLSLoginHandler extends LoginHandler {

	private static final Logger logger = LoggerFactory.getLogger(CustomerLoginHandler.class);

	/**
	 * Created once per handler from the context's real server URL and credentials; used for the
	 * login, the password change and downloads.
	 */
	private final ClsLoginRestClient restClient;

	/**
	 * Starts false and becomes true only on the branch where the server neither demands a password
	 * change nor reports a locked account.
	 */
	private boolean successfullyLoginDone = false;

	public CLSLoginHandler(LoginContext loginContext, LoginFrameWrapper loginFrame) {
		super(loginContext, loginFrame);
		restClient = new ClsLoginRestClient(loginContext.getRealServerURL(), loginContext.getCredentials());
	}

	@Override
	public StreamingDownloader getStreamingDownloader() {
		return this.restClient;
	}

	@Override
	public void startLoginProcedure() {
		try {
			final ClsClientLoginResponse response = this.restClient.startLogin(this.loginContext.getLocale());
			if (response.isForcePasswordChange()) {
				// The server demands a password change before the login can succeed
				if (showPasswordChangeDialog(response.getPasswordDirective())) {
					// Runs only when the dialog closed without being cancelled.
					this.loginFrame.resetPassword();
				}
				// Even after a successful change this attempt is reported as not done, so another
				// startLoginProcedure call is needed.
				this.successfullyLoginDone = false;
			} else {
				if (response.isAccountLocked()) {
					this.successfullyLoginDone = false;
					this.loginFrame.showError(null, StringUtils.splitByMaxCharsHtml(UIConstants.WARNING_LINE_LENGTH, I18N.translate("Authentication.Error.ClsAccountLocked")));
				} else {
					this.loginContext.setClientDependencies(response.getClientDependencies());
					this.successfullyLoginDone = true;
				}
			}
		} catch (ClsUnauthorizedException x) {
			// Rejected credentials are shown to the user and swallowed, unlike the other runtime
			// failures handled below.
			this.successfullyLoginDone = false;
			this.loginFrame.showError(null, StringUtils.splitByMaxCharsHtml(UIConstants.WARNING_LINE_LENGTH, I18N.translate("Authentication.Error.LoginFailed")));
		} catch (RuntimeException x) {
			// Any other runtime failure clears the flag, is logged and rethrown to the caller.
			this.successfullyLoginDone = false;
			logger.error(x.getMessage(), x);
			throw x;
		}
	}

	/**
	 * Opens the password change dialog for the user named in the context's credentials, validated
	 * against the server's password directive, and returns true unless the user cancelled it. The
	 * change itself is sent inside willFinish, so the listener decides whether the dialog may
	 * close.
	 */
	protected boolean showPasswordChangeDialog(PasswordDirectiveDTO passwordDirective) {
		ChangePasswordValidator cpv = new ChangePasswordValidator(passwordDirective);
		final ChangePasswordModel model = new ChangePasswordModel(this.loginContext.getCredentials().getUsername());
		final ChangePasswordDialog dlg = new ChangePasswordDialog(LoaderContext.getLoginFrame(), model, cpv);
		dlg.addDialogListener(new InxDialogAdapter() {
			// Returning false keeps the dialog open with an error on one field; returning true
			// lets it finish.
			@Override
			public boolean willFinish() {
				try {
					CLSLoginHandler.this.restClient.changePassword(model.getOldPassword(), model.getNewPassword());
					return true;
				} catch (PasswordChangeException x) {
					switch (x.getErrorCode()) {
					// Error code -1 puts the login-failed text on the old-password field; every
					// other code puts a generic message on the new-password field.
					case -1:
						dlg.showError("oldPassword", StringUtils.splitByMaxChars(UIConstants.WARNING_LINE_LENGTH, I18N.translate("Authentication.Error.LoginFailed")));
						return false;
					default:
						logger.warn("Password change failed: " + x.getMessage());
						dlg.showError("newPassword", I18N.translate("LocalClient.ChangePassword_fatalMessage1"));
						return false;
					}
				} catch (RuntimeException x) {
					// Unexpected failures are logged and shown on the login frame, and the dialog
					// is still allowed to close.
					logger.error(x.getMessage(), x);
					CLSLoginHandler.this.loginFrame.showError("username", I18N.translate("LocalClient.ChangePassword_fatalMessage1"));
					return true;
				}
			}
		});
		dlg.setVisible(true);
		return !dlg.isCanceled();
	}

	@Override
	public boolean isSuccessfullyLoginDone() {
		return this.successfullyLoginDone;
	}

	@Override
	public void resetLogin() {
		this.successfullyLoginDone = false;
	}

	/**
	 * Reads the context's credentials, proxy settings, locale and both server URLs at call time;
	 * the four paths pass through unchanged.
	 */
	@Override
	public ClientArguments buildClientArguments(Path webrendererHomeDirPath, Path defaultConfigDirPath, Path lockFilePath, Path installationDirPath) {
		ClsClientArguments clientArguments = new ClsClientArguments();
		clientArguments.setPassword(this.loginContext.getCredentials().getPassword());
		clientArguments.setWebrendererHomeDir(webrendererHomeDirPath);
		clientArguments.setDefaultConfigDir(defaultConfigDirPath);
		clientArguments.setLockFilePath(lockFilePath);
		clientArguments.setInstallationDirPath(installationDirPath);
		clientArguments.setProxyEnabled(this.loginContext.getProxyConfig().isProxyEnabled());
		clientArguments.setProxyServer(this.loginContext.getProxyConfig().getProxyServer());
		clientArguments.setProxyPort(this.loginContext.getProxyConfig().getProxyPort());
		clientArguments.setProxyAuthenticationEnabled(this.loginContext.getProxyConfig().isProxyAuthenticationEnabled());
		clientArguments.setProxyUsername(this.loginContext.getProxyConfig().getProxyUsername());
		clientArguments.setProxyPassword(this.loginContext.getProxyConfig().getProxyPassword());
		clientArguments.setLocale(this.loginContext.getLocale());
		clientArguments.setUsername(this.loginContext.getCredentials().getUsername());
		// The display URL fills the customer URL field, while the real server URL, the one the
		// REST client uses, is set separately.
		clientArguments.setCustomerUrl(this.loginContext.getDisplayServerURL());
		clientArguments.setRealServerUrl(this.loginContext.getRealServerURL());
		return clientArguments;
	}

	/**
	 * Does nothing for CLS logins.
	 */
	@Override
	public void notifyClientStarting() {
	}

}
