/*
 * Holds the authentication challenge for the Keycloak login: username, login id, key agreement
 * parameters, user and session salts, and authentication mode. Each value has a plain getter and
 * setter. KeycloakLoginStepPM fills it from JSON with Jackson, and the mapper's setting for
 * unknown properties is disabled there.
 */
package com.melmetra.login.auth.xpro;

import com.melmetra.login.auth.AuthenticationMode;
import com.melmetra.login.rest.xpro.AuthenticationChallengeResponse;

public class KeycloakAuthenticationChallengeResponse extends AuthenticationChallengeResponse {

    /**
     * This is the only property that does not override a superclass getter;
     * CustomerKeycloakLoginHandler sends it when creating or killing a session.
     */
    private String username;
    private String loginId;
    private String[] keyAgreementParams;
    private String userSalt;
    private String sessionSalt;
    private AuthenticationMode authenticationMode;

    @Override
    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    @Override
    public String[] getKeyAgreementParams() {
        // The stored array itself is returned, so a caller that changes it changes this object.
        return keyAgreementParams;
    }

    public void setKeyAgreementParams(String[] keyAgreementParams) {
        this.keyAgreementParams = keyAgreementParams;
    }

    @Override
    public String getUserSalt() {
        return userSalt;
    }

    public void setUserSalt(String userSalt) {
        this.userSalt = userSalt;
    }

    @Override
    public String getSessionSalt() {
        return sessionSalt;
    }

    public void setSessionSalt(String sessionSalt) {
        this.sessionSalt = sessionSalt;
    }

    @Override
    public AuthenticationMode getAuthenticationMode() {
        return authenticationMode;
    }

    public void setAuthenticationMode(AuthenticationMode authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
