/*
 * Sends a username and client system information to request an authentication challenge, as XML
 * rooted at authenticationChallengeRequest.
 */
package com.melmetra.login.rest.xpro;

import com.melmetra.login.rest.ClientSystemInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "authenticationChallengeRequest")
public class AuthenticationChallengeRequest {

    /**
     * Passed through unchanged, with no trimming, case folding or null check in this class.
     */
    @XmlElement(name = "username")
    private String username;

    @XmlElement(name = "clientSystemInfo")
    private ClientSystemInfo clientSystemInfo;

    /**
     * JAXB uses this constructor when it unmarshals, and both fields start null.
     */
    public AuthenticationChallengeRequest() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ClientSystemInfo getClientSystemInfo() {
        return clientSystemInfo;
    }

    public void setClientSystemInfo(ClientSystemInfo clientSystemInfo) {
        this.clientSystemInfo = clientSystemInfo;
    }
}
