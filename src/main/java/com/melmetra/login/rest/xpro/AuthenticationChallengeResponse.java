/*
 * Returns the data for an authentication challenge as XML rooted at
 * authenticationChallengeResponse: a login id, a user salt, a session salt, key agreement
 * parameters and the authentication mode. The salts and parameters are held as strings and passed
 * through here without decoding or checks.
 */
package com.melmetra.login.rest.xpro;

import com.melmetra.login.auth.AuthenticationMode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "authenticationChallengeResponse")
public class AuthenticationChallengeResponse {

    @XmlElement(name = "loginId")
    private String loginId;

    @XmlElement(name = "userSalt")
    private String userSalt;

    @XmlElement(name = "sessionSalt")
    private String sessionSalt;

    /**
     * The array is written as repeated keyAgreementParams elements with no wrapper, one element
     * per entry in array order.
     */
    @XmlElement(name = "keyAgreementParams")
    private String keyAgreementParams[];

    @XmlElement(name = "authenticationMode")
    private AuthenticationMode authenticationMode;

    public AuthenticationChallengeResponse() {
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getUserSalt() {
        return userSalt;
    }

    public void setUserSalt(String userSalt) {
        this.userSalt = userSalt;
    }

    public String getSessionSalt() {
        return sessionSalt;
    }

    public void setSessionSalt(String sessionSalt) {
        this.sessionSalt = sessionSalt;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this response.
     */
    public String[] getKeyAgreementParams() {
        return keyAgreementParams;
    }

    public void setKeyAgreementParams(String[] keyAgreementParams) {
        this.keyAgreementParams = keyAgreementParams;
    }

    public AuthenticationMode getAuthenticationMode() {
        return authenticationMode;
    }

    public void setAuthenticationMode(AuthenticationMode authenticationMode) {
        this.authenticationMode = authenticationMode;
    }
}
