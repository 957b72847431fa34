package com.melmetra.login.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The body of a refused password change. The message is meant for the user and may be null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "passwordChangeError")
public class PasswordChangeError {

    /**
     * An int, so a body without errorCode reads as 0.
     */
    @XmlElement(name = "errorCode")
    private int errorCode;

    @XmlElement(name = "message")
    private String message;

    /**
     * The JAXB-based mapping needs this no-argument constructor to build the object from the
     * response body.
     */
    public PasswordChangeError() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
