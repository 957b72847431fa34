/*
 * Carries the client's locale and system information for a client login, bound field by field to
 * XML rooted at clientLoginRequest.
 */
package com.melmetra.login.rest.cls;

import com.melmetra.login.rest.ClientSystemInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "clientLoginRequest")
public class ClsClientLoginRequest {

    /**
     * The locale is a plain string that this class neither parses nor validates, and it stays null
     * when the element is absent.
     */
    @XmlElement(name = "clientLocale")
    private String clientLocale;

    @XmlElement(name = "clientSystemInfo")
    private ClientSystemInfo clientSystemInfo;

    public ClsClientLoginRequest() {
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
