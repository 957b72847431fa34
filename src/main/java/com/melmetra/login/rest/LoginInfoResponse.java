/*
 * Describes the server's answer to a login information request, marshalled as loginInfoResponse.
 * It gives the server type and login protocol version, the server version, the required loader
 * version and loader patches, the minimal and maximal client versions, and messages for the user.
 * JAXB binds the fields directly, and the accessors read and store them without checks or copies.
 */
package com.melmetra.login.rest;

import com.melmetra.login.auth.LoginServerType;
import com.melmetra.login.patch.Patch;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "loginInfoResponse")
public class LoginInfoResponse {

    @XmlElement(name = "serverType")
    private LoginServerType serverType;

    /**
     * Primitive ints here and in patchCheckCode are 0 in a new instance and stay 0 when the
     * element is missing from the XML.
     */
    @XmlElement(name = "loginProtocolVersion")
    private int loginProtocolVersion;

    @XmlElement(name = "serverVersion")
    private String serverVersion;

    /**
     * Versions travel as plain strings, and nothing in this class parses or compares them, so
     * their format is left to sender and receiver.
     */
    @XmlElement(name = "loaderRequiredVersion")
    private String loaderRequiredVersion;

    @XmlElement(name = "patchCheckCode")
    private int patchCheckCode;

    /**
     * Each Patch is written as its own loaderPatches element with no wrapper, and the field is
     * null until it is set or unmarshalled.
     */
    @XmlElement(name = "loaderPatches")
    private List<Patch> loaderPatches;

    @XmlElement(name = "clientMinimalVersion")
    private String clientMinimalVersion;

    @XmlElement(name = "clientMaximalVersion")
    private String clientMaximalVersion;

    @XmlElement(name = "forcedMessages")
    private List<ForcedMessage> forcedMessages;

    /**
     * No-argument constructor that JAXB needs for unmarshalling; it leaves every reference field
     * null.
     */
    public LoginInfoResponse() {
    }

    public LoginServerType getServerType() {
        return serverType;
    }

    public void setServerType(LoginServerType serverType) {
        this.serverType = serverType;
    }

    public int getLoginProtocolVersion() {
        return loginProtocolVersion;
    }

    public void setLoginProtocolVersion(int loginProtocolVersion) {
        this.loginProtocolVersion = loginProtocolVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getLoaderRequiredVersion() {
        return loaderRequiredVersion;
    }

    public void setLoaderRequiredVersion(String loaderRequiredVersion) {
        this.loaderRequiredVersion = loaderRequiredVersion;
    }

    public int getPatchCheckCode() {
        return patchCheckCode;
    }

    public void setPatchCheckCode(int patchCheckCode) {
        this.patchCheckCode = patchCheckCode;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in later marshalling.
     */
    public List<Patch> getLoaderPatches() {
        return loaderPatches;
    }

    public void setLoaderPatches(List<Patch> loaderPatches) {
        this.loaderPatches = loaderPatches;
    }
    
    /**
     * Returns the minimal client version.
     */
    public String getClientMinimalVersion() {
		return clientMinimalVersion;
	}
    
    public void setClientMinimalVersion(String clientMinimalVersion) {
		this.clientMinimalVersion = clientMinimalVersion;
	}
    
    /**
     * Returns the maximal client version.
     */
    public String getClientMaximalVersion() {
		return clientMaximalVersion;
	}
    
    public void setClientMaximalVersion(String clientMaximalVersion) {
		this.clientMaximalVersion = clientMaximalVersion;
	}
    
	/**
	 * Returns the messages to be shown to the user.
	 */
    public List<ForcedMessage> getForcedMessages() {
		return forcedMessages;
	}
    
    public void setForcedMessages(List<ForcedMessage> forcedMessages) {
		this.forcedMessages = forcedMessages;
	}    
}
