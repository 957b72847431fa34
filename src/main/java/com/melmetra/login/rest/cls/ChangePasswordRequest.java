/*
 * Holds a new password and the requesting client's system information, exchanged as XML rooted at
 * changePassword through direct field binding.
 */
package com.melmetra.login.rest.cls;

import com.melmetra.login.rest.ClientSystemInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "changePassword")
public class ChangePasswordRequest {

    /**
     * The value is stored and returned exactly as given, and this class checks neither its length
     * nor its content.
     */
    @XmlElement(name = "newPassword")
    private String newPassword;

    @XmlElement(name = "clientSystemInfo")
    private ClientSystemInfo clientSystemInfo;

    /**
     * JAXB needs this constructor to create the class when it unmarshals.
     */
    public ChangePasswordRequest() {
    }

    /**
     * The new password.
     */
    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * Requesting system information.
     */
    public ClientSystemInfo getClientSystemInfo() {
        return clientSystemInfo;
    }

    public void setClientSystemInfo(ClientSystemInfo clientSystemInfo) {
        this.clientSystemInfo = clientSystemInfo;
    }
}
