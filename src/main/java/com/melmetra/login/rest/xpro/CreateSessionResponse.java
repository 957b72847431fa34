/*
 * Holds the result of a successful session creation as XML rooted at createSessionResponse: the
 * session id, the user name, the client dependencies and the minimal and maximal client versions.
 * JAXB binds the fields directly, and the accessors store and return values unchanged.
 */
package com.melmetra.login.rest.xpro;

import com.melmetra.login.dependencies.ClientDependencies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "createSessionResponse")
public class CreateSessionResponse {

    /**
     * The session id is an opaque string here and uses the same element name as the sessionId
     * field of DeleteSessionRequest.
     */
    @XmlElement(name = "sessionId")
    private String sessionId;

    @XmlElement(name = "userName")
    private String userName;

    @XmlElement(name = "clientDependencies")
    private ClientDependencies clientDependencies;

    /**
     * These bounds use the same element names as in LoginInfoResponse. They are plain strings, and
     * nothing here compares them or checks that the minimal version does not exceed the maximal
     * one.
     */
    @XmlElement(name = "clientMinimalVersion")
    private String clientMinimalVersion;
    
    @XmlElement(name = "clientMaximalVersion")
    private String clientMaximalVersion;
    
    public CreateSessionResponse() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ClientDependencies getClientDependencies() {
        return clientDependencies;
    }

    public void setClientDependencies(ClientDependencies clientDependencies) {
        this.clientDependencies = clientDependencies;
    }

    public String getClientMinimalVersion() {
        return clientMinimalVersion;
    }

    public void setClientMinimalVersion(String clientMinimalVersion) {
        this.clientMinimalVersion = clientMinimalVersion;
    }
    
    public String getClientMaximalVersion() {
        return clientMaximalVersion;
    }

    public void setClientMaximalVersion(String clientMaximalVersion) {
        this.clientMaximalVersion = clientMaximalVersion;
    }
}
