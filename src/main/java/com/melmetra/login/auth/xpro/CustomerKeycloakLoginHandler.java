/*
 * Logs in through the REST client using the Keycloak challenge held in the login context. An
 * authentication handler is built from the challenge and its public key is sent with the
 * challenge's login id and username. On success the handler stores the session id and encryptor,
 * starts a keep-alive thread outside dev mode and saves a success flag to the login preferences.
 * If the user is already logged in, a dialog can end the other session through killSession and
 * then retry startLoginProcedure. A realm conflict or a failed session creation shows an error
 * instead.
 */
package com.melmetra.login.auth.xpro;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.auth.Credential;
import com.melmetra.login.dialog.AlreadyLoggedInDialog;
import com.melmetra.login.dialog.AlreadyLoggedInModel;
import com.melmetra.login.frame.LoginFrameWrapper;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.rest.xpro.AlreadyLoggedInException;
import com.melmetra.login.rest.xpro.CreateSessionException;
import com.melmetra.login.rest.xpro.CreateSessionResponse;
import com.melmetra.login.rest.xpro.KillSessionException;
import com.melmetra.login.rest.xpro.UserRealmConflictException;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.UIConstants;
import com.melmetra.login.ui.dialog.InxDialogAdapter;
import com.melmetra.login.util.StringUtils;

import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerKeycloakLoginHandler extends CustomerLoginHandler {

    private static final Logger logger = LoggerFactory.getLogger(CustomerKeycloakLoginHandler.class);

    /**
     * @param loginContext
     * @param loginFrame Parent frame for message boxes
     */
    public CustomerKeycloakLoginHandler(LoginContext loginContext, LoginFrameWrapper loginFrame) {
        super(loginContext, loginFrame);
    }


    @Override
    public void startLoginProcedure() {
        // killSession reads the same challenge again, so both calls send the same login id and
        // username.
        KeycloakAuthenticationChallengeResponse keycloakChallenge = loginContext.getKeycloakAuthChallenge();
        try {
            AuthenticationHandler auth = AuthenticationHandlerFactory.create(keycloakChallenge);

            try {
                // A CreateSessionException thrown here is not caught by the inner catches, so it
                // reaches the outer handler.
                CreateSessionResponse session = restClient.createKeycloakSession(keycloakChallenge.getLoginId(), auth.getPublicKey(), keycloakChallenge.getUsername(), loginContext.getLocale());

                sessionId = session.getSessionId();
                sessionEncryptor = auth.getEncryptor();
                // The session id and encryptor are kept in inherited fields for later calls that
                // use this session.
                loginContext.setClientDependencies(session.getClientDependencies());

                // In dev mode no keep-alive thread is started and keepAliveThread keeps its
                // previous value.
                if (!LoaderContext.isDevMode()) {
                    keepAliveThread = new SessionKeepAliveThread();
                    keepAliveThread.start();
                }

                Properties properties = new Properties();
                properties.put("keycloak.login.successful", Boolean.toString(true)); //if login is not getting cancelled -> login was successful
                loginContext.getLoginPrefs().preserveKeycloakLoginInformation(properties);

    			return;
            } catch (AlreadyLoggedInException x) {
                // The dialog may call startLoginProcedure again, so each confirmed "log off other
                // session" adds one more nested login attempt.
                showAlreadyLoggedInDialog(x);
    			return;
    		} catch (UserRealmConflictException x) {
    			InxOptionPane.showErrorMessageDialog(LoaderContext.getLoginFrame(), I18N.translate("LoginDialog.ErrorUserAlreadyExistsInXpro"), I18N.translate("Basic.Error"));
    			return;
    		}
        } catch (CreateSessionException x) {
            // The translated message is wrapped at the warning line length and shown on the login
            // frame with no field reference.
            loginFrame.showError(null, StringUtils.splitByMaxCharsHtml(UIConstants.WARNING_LINE_LENGTH, I18N.translate("Authentication.Error.LoginFailed")));
            return;
        } catch (RuntimeException x) {
            throw x; //rethrow architecture exceptions
        } catch (Exception x) {
            // Any other checked exception is logged and rethrown unchecked, so the caller sees
            // only RuntimeExceptions.
            logger.error(x.getMessage(), x);
            throw new RuntimeException(x);
        }
    }

    @Override
    protected void showAlreadyLoggedInDialog(AlreadyLoggedInException x) {
    	
        // The model shows the username and hostname of the existing session, both taken from the
        // exception.
        AlreadyLoggedInModel alm = new AlreadyLoggedInModel();
        alm.setUsername(x.getUsername());
        alm.setHostname(x.getHostname());

        final AlreadyLoggedInDialog ald = new AlreadyLoggedInDialog(LoaderContext.getLoginFrame(), alm);
        // The dialog's willFinish result is whatever killSession returns, so a failed kill reports
        // false and an error is shown on the dialog.
        ald.addDialogListener(new InxDialogAdapter() {
            @Override
            public boolean willFinish() {
                return killSession(ald);
            }
        });

        ald.setVisible(true);

        // A cancelled dialog ends the procedure with no session created; otherwise login starts
        // again with the unchanged challenge.
        if (ald.isCanceled()) {
            return;
        }

        startLoginProcedure();
    }

    @Override
    protected boolean killSession(AlreadyLoggedInDialog ald) {
        KeycloakAuthenticationChallengeResponse keycloakChallenge = loginContext.getKeycloakAuthChallenge();
        String userName = keycloakChallenge.getUsername();
        Locale locale = loginContext.getLocale();

        try {
            // A new handler is built for this request, so its public key may differ from the one
            // sent when the session creation failed.
            AuthenticationHandler auth = AuthenticationHandlerFactory.create(keycloakChallenge);
            Credential credential = Credential.createPasswordCredential(userName, null);//Password is not needed here

            restClient.killSession(keycloakChallenge.getLoginId(), credential, auth.getPublicKey(), locale);

            return true;
        } catch (KillSessionException x) {
            // The error is attached to the dialog's "hostname" field, and false is returned so the
            // caller learns the kill failed.
            logger.warn("kill session failed: " + x.getMessage());
            ald.showError("hostname", I18N.translate("LoginDialog.Log_off_failed"));
            return false;
        } catch (RuntimeException x) {
            throw x; //rethrow architecture exceptions
        } catch (Exception x) {
            logger.error(x.getMessage(), x);
            throw new RuntimeException(x);
        }

    }
}
