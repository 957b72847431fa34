/*
 * JAXB request body under the root passwordChangeRequest, bound by field, with one XML element per
 * field. Unlike CreateSessionRequest and KillSessionRequest, it has no token flag, so nothing in
 * the request marks how the old password was secured.
 */
package com.melmetra.login.rest.xpro;

import com.melmetra.login.rest.ClientSystemInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Both passwords arrive secured by the client: the old one like a login credential, the new one
 * always encrypted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "passwordChangeRequest")
public class PasswordChangeRequest {

    @XmlElement(name = "loginId")
    private String loginId;

    @XmlElement(name = "username")
    private String username;

    /**
     * Each password has its own element, so setting oldPassword never touches newPassword, and
     * both must be set for a complete request.
     */
    @XmlElement(name = "oldPassword")
    private String oldPassword;

    @XmlElement(name = "newPassword")
    private String newPassword;

    @XmlElement(name = "publicKey")
    private String publicKey;

    @XmlElement(name = "clientLocale")
    private String clientLocale;

    /**
     * Null leaves the nested element out of the XML.
     */
    @XmlElement(name = "clientSystemInfo")
    private ClientSystemInfo clientSystemInfo;

    public PasswordChangeRequest() {
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /**
     * Stores the value as given; the encryption the class comment describes happens before this
     * call, not here.
     */
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getClientLocale() {
        return clientLocale;
    }

    public void setClientLocale(String clientLocale) {
        this.clientLocale = clientLocale;
    }

    public ClientSystemInfo getClientSystemInfo() {
        return clientSystemInfo;
    }

    /**
     * Keeps a reference to the passed object, not a copy.
     */
    public void setClientSystemInfo(ClientSystemInfo clientSystemInfo) {
        this.clientSystemInfo = clientSystemInfo;
    }
}
