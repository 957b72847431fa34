/*
 * Logs a customer in through the server's REST client. It asks for an authentication challenge for
 * the username, lets a handler built from that challenge turn the clear credential into a secured
 * one, and then creates a session. The session id and encryptor from that session are kept in
 * fields. Those two fields decide isSuccessfullyLoginDone and feed buildClientArguments. A
 * background keep-alive thread also reads them and touches the session until it is interrupted or
 * the login is reset. When the server refuses the login, the code opens one of two dialogs: one
 * that ends the other session and retries, or one that changes the password, each checking its
 * input in the dialog's willFinish hook.
 */
package com.melmetra.login.auth.xpro;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.auth.Credential;
import com.melmetra.login.auth.LoginHandler;
import com.melmetra.login.dialog.AlreadyLoggedInDialog;
import com.melmetra.login.dialog.AlreadyLoggedInModel;
import com.melmetra.login.dialog.ChangePasswordDialog;
import com.melmetra.login.dialog.ChangePasswordModel;
import com.melmetra.login.dialog.ChangePasswordValidator;
import com.melmetra.login.frame.LoginFrameWrapper;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.process.arguments.ClientArguments;
import com.melmetra.login.process.arguments.CustomerClientArguments;
import com.melmetra.login.resolver.StreamingDownloader;
import com.melmetra.login.rest.PasswordChangeException;
import com.melmetra.login.rest.xpro.AlreadyLoggedInException;
import com.melmetra.login.rest.xpro.AuthenticationChallengeException;
import com.melmetra.login.rest.xpro.AuthenticationChallengeResponse;
import com.melmetra.login.rest.xpro.CreateSessionException;
import com.melmetra.login.rest.xpro.CreateSessionResponse;
import com.melmetra.login.rest.xpro.CustomerLoginRestClient;
import com.melmetra.login.rest.xpro.KillSessionException;
import com.melmetra.login.rest.xpro.PasswordChangeNeededException;
import com.melmetra.login.rest.xpro.UserRealmConflictException;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.UIConstants;
import com.melmetra.login.ui.dialog.InxDialogAdapter;
import com.melmetra.login.util.StringUtils;
import com.melmetra.xpro.session.Encryptor;

import java.nio.file.Path;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerLoginHandler extends LoginHandler {

	private static final Logger logger = LoggerFactory.getLogger(CustomerLoginHandler.class);

	/**
	 * This one client makes every REST call here and is also returned as the streaming downloader,
	 * so downloads go through the same server URL and credentials.
	 */
	protected final CustomerLoginRestClient restClient;

	/**
	 * Set together when createSession succeeds and cleared together by resetLogin; a login counts
	 * as done only while both are non-null.
	 */
	protected String sessionId;
	protected Encryptor sessionEncryptor;

	/**
	 * Null unless a keep-alive thread was started and not yet interrupted.
	 */
	protected SessionKeepAliveThread keepAliveThread;

	public CustomerLoginHandler(final LoginContext loginContext, final LoginFrameWrapper loginFrame) {
		super(loginContext, loginFrame);
		restClient = new CustomerLoginRestClient(loginContext.getRealServerURL(), loginContext.getCredentials());
	}

	@Override
	public StreamingDownloader getStreamingDownloader() {
		return restClient;
	}

	@Override
	public void startLoginProcedure() {
		String username = loginContext.getCredentials().getUsername();
		try {
			// Each attempt asks for a fresh challenge, so its login id matches the credential the
			// handler derives from that same challenge.
			final AuthenticationChallengeResponse challenge = restClient.startLogin(username);

			final AuthenticationHandler auth = AuthenticationHandlerFactory.create(challenge);

			Credential secureCredentials = auth.getSecureLoginCredential(loginContext.getCredentials());

			try {
				CreateSessionResponse session = restClient.createSession(challenge.getLoginId(), secureCredentials, auth.getPublicKey(), loginContext.getLocale());
				// The session fields are stored only after createSession has returned, so the
				// exceptions caught below leave the handler not logged in.
				sessionId = session.getSessionId();
				sessionEncryptor = auth.getEncryptor();
				loginContext.setClientDependencies(session.getClientDependencies());

				// Under Webstart or in dev mode no keep-alive thread is started, so the session is
				// never touched in the background there.
				if (!RuntimeInformation.isWebstart() && !LoaderContext.isDevMode()) {
					keepAliveThread = new SessionKeepAliveThread();
					keepAliveThread.start();
				}
			} catch (AlreadyLoggedInException x) {
				// The dialog may end the other session and call startLoginProcedure again, which
				// nests a second attempt inside this one.
				showAlreadyLoggedInDialog(x);
			} catch (PasswordChangeNeededException x) {
				// This attempt ends without a session whatever the dialog's outcome; the user has
				// to log in again.
				showPasswordChangeDialog(x);
			} catch (UserRealmConflictException x) {
				// Only an error dialog is shown and no session field is set.
				InxOptionPane.showErrorMessageDialog(LoaderContext.getLoginFrame(),
						I18N.translate("LoginDialog.ErrorUserAlreadyExistsInXpro"), I18N.translate("Basic.Error"));
			}
		} catch (AuthenticationChallengeException | CreateSessionException x) {
			// Challenge and session failures both show one generic message, wrapped to the warning
			// line length, without the exception's detail.
			loginFrame.showError(null, StringUtils.splitByMaxCharsHtml(UIConstants.WARNING_LINE_LENGTH, I18N.translate("Authentication.Error.LoginFailed")));
		} catch (RuntimeException x) {
			// Unchecked exceptions pass through unchanged; only the remaining checked exceptions
			// are logged and wrapped.
			throw x;
		} catch (Exception x) {
			logger.error(x.getMessage(), x);
			throw new RuntimeException(x);
		}
	}

	protected void showAlreadyLoggedInDialog(final AlreadyLoggedInException aex) {
		final AlreadyLoggedInModel alm = new AlreadyLoggedInModel();
		alm.setUsername(aex.getUsername());
		alm.setHostname(aex.getHostname());

		final AlreadyLoggedInDialog ald = new AlreadyLoggedInDialog(LoaderContext.getLoginFrame(), alm);
		// willFinish returns killSession's result, which is true only when the server accepted the
		// kill.
		ald.addDialogListener(new InxDialogAdapter() {
			@Override
			public boolean willFinish() {
				return killSession(ald);
			}
		});
		ald.setVisible(true);
		// Not canceled means the kill went through, so the login restarts from a fresh challenge.
		if (!ald.isCanceled()) {
			// jetzt nochmal versuchen einzuloggen
			startLoginProcedure();
		}
	}

	/**
	 * Repeats the challenge and credential-securing steps of startLoginProcedure with a challenge
	 * of its own, then asks the server to end the existing session. When the challenge or the kill
	 * is refused, it shows an error on the dialog's hostname field and returns false.
	 */
	protected boolean killSession(final AlreadyLoggedInDialog ald) {
		final Locale locale = loginContext.getLocale();

		String username = loginContext.getCredentials().getUsername();
		try {
			final AuthenticationChallengeResponse challenge = restClient.startLogin(username);

			final AuthenticationHandler auth = AuthenticationHandlerFactory.create(challenge);

			Credential secureCredentials = auth.getSecureLoginCredential(loginContext.getCredentials());

			restClient.killSession(challenge.getLoginId(), secureCredentials, auth.getPublicKey(), locale);

			return true;

		} catch (AuthenticationChallengeException | KillSessionException x) {
			logger.warn("kill session failed: " + x.getMessage());
			ald.showError("hostname", I18N.translate("LoginDialog.Log_off_failed"));
			return false;
		} catch (RuntimeException x) {
			throw x;
		} catch (Exception x) {
			logger.error(x.getMessage(), x);
			throw new RuntimeException(x);
		}
	}

	protected void showPasswordChangeDialog(final PasswordChangeNeededException x) {
		// The validator is built from the server's password directive, and the model starts with
		// the logged-in username.
		final ChangePasswordValidator cpv = new ChangePasswordValidator(x.getPasswordDirective());
		final ChangePasswordModel model = new ChangePasswordModel(loginContext.getCredentials().getUsername());
		final ChangePasswordDialog dlg = new ChangePasswordDialog(LoaderContext.getLoginFrame(), model, cpv);

		dlg.addDialogListener(new InxDialogAdapter() {
			@Override
			public boolean willFinish() {
				return changePassword(dlg);
			}
		});

		dlg.setVisible(true);
		if (!dlg.isCanceled()) {
			// reset password field
			loginFrame.resetPassword();
		}
	}

	/**
	 * Builds the secured credential from the username and old password typed into the dialog, not
	 * from the login context. The new password is encrypted with the same challenge's encryptor
	 * before it is sent. The boolean goes back through willFinish: true for outcomes reported on
	 * the login frame, false for errors shown on a dialog field.
	 */
	protected boolean changePassword(final ChangePasswordDialog dlg) {
		final Locale locale = loginContext.getLocale();
		final ChangePasswordModel model = dlg.getModel();

		try {
			final AuthenticationChallengeResponse challenge = restClient.startLogin(model.getUsername());

			final AuthenticationHandler auth = AuthenticationHandlerFactory.create(challenge);

			final Credential clearCredentials = Credential.createPasswordCredential(model.getUsername(), model.getOldPassword());
			final Credential secureCredentials = auth.getSecureLoginCredential(clearCredentials);
			final String newPassword = auth.getEncryptor().encrypt(model.getNewPassword());
			restClient.changePassword(challenge.getLoginId(), secureCredentials, newPassword, auth.getPublicKey(), locale);

			loginFrame.showWarning("password", I18N.translate("LocalClient.ChangePassword_successfullMessage"));
			return true;
		} catch (AuthenticationChallengeException x) {
			dlg.showError("oldPassword", StringUtils.splitByMaxChars(UIConstants.WARNING_LINE_LENGTH, I18N.translate("Authentication.Error.LoginFailed")));
			return false;
		} catch (PasswordChangeException x) {
			// The error code picks the target. -3 shows the server's message on the login frame
			// and returns true. -2 marks the new-password field and -1 reports a failed login on
			// the old-password field, both returning false. 0 and any other code log the error,
			// show a fixed message on the frame and return true.
			switch (x.getErrorCode()) {
				case -3:
					loginFrame.showError("password", x.getMessage());
					return true;

				case -2:
					dlg.showError("newPassword", x.getMessage());
					return false;

				case -1:
					dlg.showError("oldPassword", StringUtils.splitByMaxChars(UIConstants.WARNING_LINE_LENGTH, I18N.translate("Authentication.Error.LoginFailed")));
					return false;

				case 0:
				default:
					logger.error("Password change failed: " + x.getMessage());
					loginFrame.showError("password", I18N.translate("LocalClient.ChangePassword_fatalMessage1"));
					return true;
			}
		} catch (RuntimeException x) {
			throw x;
		} catch (Exception x) {
			logger.error(x.getMessage(), x);
			throw new RuntimeException(x);
		}
	}

	@Override
	public boolean isSuccessfullyLoginDone() {
		// Both are needed: the id to touch and delete the session, the encryptor for the key bytes
		// passed to the client.
		return sessionId != null && sessionEncryptor != null;
	}

	@Override
	public void resetLogin() {
		// Any failure is only logged, so a reset never throws. The fields are cleared and the
		// thread stopped even when deleteSession fails.
		try {
			if (sessionId != null) {
				restClient.deleteSession(sessionId);
			}
		} catch (Exception x) {
			logger.error(x.getMessage(), x);
		}
		sessionId = null;
		sessionEncryptor = null;

		interruptKeepAliveThread();

	}

	@Override
	public ClientArguments buildClientArguments(Path webrendererHomeDirPath, Path defaultConfigDirPath, Path lockFilePath, Path installationDirPath) {
		final CustomerClientArguments clientArguments = new CustomerClientArguments();
		clientArguments.setSessionId(sessionId);
		clientArguments.setEncryptorKeyBytes(sessionEncryptor.getKeyBytes());
		clientArguments.setClsStarted(loginContext.getLoginArguments().isUseToken());
		clientArguments.setWebrendererHomeDir(webrendererHomeDirPath);
		clientArguments.setDefaultConfigDir(defaultConfigDirPath);
		clientArguments.setLockFilePath(lockFilePath);
		clientArguments.setInstallationDirPath(installationDirPath);

		// transfer proxy-config
		clientArguments.setProxyEnabled(loginContext.getProxyConfig().isProxyEnabled());
		clientArguments.setProxyServer(loginContext.getProxyConfig().getProxyServer());
		clientArguments.setProxyPort(loginContext.getProxyConfig().getProxyPort());
		clientArguments.setProxyAuthenticationEnabled(loginContext.getProxyConfig().isProxyAuthenticationEnabled());
		clientArguments.setProxyUsername(loginContext.getProxyConfig().getProxyUsername());
		clientArguments.setProxyPassword(loginContext.getProxyConfig().getProxyPassword());

		clientArguments.setLocale(loginContext.getLocale());
		clientArguments.setUsername(loginContext.getCredentials().getUsername());
		// The customer URL gets the display URL, while the real server URL is passed separately.
		clientArguments.setCustomerUrl(loginContext.getDisplayServerURL());
		clientArguments.setRealServerUrl(loginContext.getRealServerURL());
		return clientArguments;
	}

	@Override
	public void notifyClientStarting() {
		// Only the keep-alive thread is stopped; the session id and encryptor stay set.
		interruptKeepAliveThread();
	}

	/**
	 * Clearing the field after the interrupt lets a later start or reset find no thread to stop.
	 */
	private void interruptKeepAliveThread() {
		if (keepAliveThread != null) {
			keepAliveThread.interrupt();
			keepAliveThread = null;
		}
	}

	/** Thread that triggers a request to the xpro so the session won't time out. */
	protected class SessionKeepAliveThread extends Thread {

		public SessionKeepAliveThread() {
			super("SessionKeepAliveThread");
			// As a daemon, this thread does not keep the JVM running.
			setDaemon(true);
		}

		@Override
		public void run() {
			logger.debug("session keep alive thread started");
			// Touches the session every ten seconds and stops on interruption, once the login
			// fields are cleared, or after the first failed touch.
			while (!isInterrupted()) {
				try {
					Thread.sleep(10 * 1000);
					// After resetLogin clears the fields, the next wake-up ends the loop instead
					// of touching a deleted session.
					if (isSuccessfullyLoginDone() && restClient != null) {
						restClient.touchSession(sessionId);
					} else {
						break;
					}
				} catch (InterruptedException x) {
					// Thread.sleep clears the interrupt flag when it throws, so the flag is set
					// again here to make the while condition end the loop.
					interrupt();
					logger.debug("session keep alive thread interrupted");
				} catch (Exception x) {
					logger.warn("failed to touch session", x);
					break;
				}
			}
			logger.debug("session keep alive thread finished");
		}

	}

}
