/*
 * JAXB request body bound by field, with one XML element per field under the root
 * createSessionRequest. It holds no logic, so whoever fills it decides every value.
 */
package com.melmetra.login.rest.xpro;

import com.melmetra.login.rest.ClientSystemInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The second step of the challenge exchange. The password holds the secured password, or the
 * secured token when the token flag is set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "createSessionRequest")
public class CreateSessionRequest {

    @XmlElement(name = "loginId")
    private String loginId;

    @XmlElement(name = "username")
    private String username;

    @XmlElement(name = "password")
    private String password;

    /**
     * A primitive, so it defaults to false and, unlike the string fields, is always written to the
     * XML, never left out.
     */
    @XmlElement(name = "token")
    private boolean token;

    @XmlElement(name = "publicKey")
    private String publicKey;

    @XmlElement(name = "clientLocale")
    private String clientLocale;

    /**
     * Marshalled as a nested clientSystemInfo element using ClientSystemInfo's own field
     * annotations; null leaves the element out.
     */
    @XmlElement(name = "clientSystemInfo")
    private ClientSystemInfo clientSystemInfo;

    public CreateSessionRequest() {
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isToken() {
        return token;
    }

    /**
     * Set it together with the password, since the flag tells which of the two secured values that
     * element holds.
     */
    public void setToken(boolean token) {
        this.token = token;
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

    public void setClientSystemInfo(ClientSystemInfo clientSystemInfo) {
        this.clientSystemInfo = clientSystemInfo;
    }
}
