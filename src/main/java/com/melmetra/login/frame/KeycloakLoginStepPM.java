/*
 * Presentation model for the Keycloak login step; it shares the LoginModel bean of the wrapped
 * LoginPM. Every property change it reports repacks the login frame.
 * parseAuthChallengeAndUpdateModel turns the challenge JSON into a
 * KeycloakAuthenticationChallengeResponse and stores the challenge and its username in the model.
 * switchToLegacyXPROLogin sets protocol version 1 and moves to the XPRO login step.
 */
package com.melmetra.login.frame;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melmetra.login.auth.xpro.KeycloakAuthenticationChallengeResponse;
import com.melmetra.login.ui.dialog.AbstractPM;

import java.io.IOException;

class KeycloakLoginStepPM extends AbstractPM<LoginModel> {

    private final LoginPM pm;

    KeycloakLoginStepPM(LoginPM pm) {
        super(pm.getBean());
        this.pm = pm;

        installListeners();
    }

    private void installListeners() {
        this.addPropertyChangeListener(evt -> pm.packLoginFrame());
    }

    LoginPM getDialogPM() {
        return pm;
    }

    void parseAuthChallengeAndUpdateModel(String authChallengeJSON) {
        KeycloakAuthenticationChallengeResponse authChallenge = parseAuthChallengeJSON(authChallengeJSON);

        LoginModel model = getBean();
        model.setKeyCloakAuthChallenge(authChallenge);
        model.setUsername(authChallenge.getUsername());
    }

    void switchToLegacyXPROLogin() {
        getBean().setLoginProtocolVersion(1);
        pm.setCurrentLoginStep(LoginStepsViewWrapper.LoginStepType.XPRO_LOGIN);
    }

    private KeycloakAuthenticationChallengeResponse parseAuthChallengeJSON(String authChallenge) {
        ObjectMapper mapper = new ObjectMapper();
        // JSON properties that the response class has no member for are ignored instead of failing
        // the parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            return mapper.readValue(authChallenge, KeycloakAuthenticationChallengeResponse.class);
        } catch (IOException x) {
            // Parse errors become IllegalStateException, which JFXBrowser catches as a
            // RuntimeException and reports with an error dialog.
            throw new IllegalStateException("Could not parse authentication challenge! ", x);
        }
    }

}
