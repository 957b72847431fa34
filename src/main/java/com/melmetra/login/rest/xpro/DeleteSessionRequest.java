/*
 * Names a session to end, together with the requesting client's system information, as XML rooted
 * at deleteSessionRequest.
 */
package com.melmetra.login.rest.xpro;

import com.melmetra.login.rest.ClientSystemInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "deleteSessionRequest")
public class DeleteSessionRequest {

    /**
     * Uses the same element name as the sessionId returned in CreateSessionResponse; it is null if
     * the element is missing, and this class does not check it.
     */
    @XmlElement(name = "sessionId")
    private String sessionId;

    @XmlElement(name = "clientSystemInfo")
    private ClientSystemInfo clientSystemInfo;

    /**
     * No-argument constructor that JAXB needs for unmarshalling.
     */
    public DeleteSessionRequest() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public ClientSystemInfo getClientSystemInfo() {
        return clientSystemInfo;
    }

    public void setClientSystemInfo(ClientSystemInfo clientSystemInfo) {
        this.clientSystemInfo = clientSystemInfo;
    }
}
