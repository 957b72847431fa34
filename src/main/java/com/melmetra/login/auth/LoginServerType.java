package com.melmetra.login.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * enum of the different types of login servers
 */
@XmlRootElement(name = "loginServerType")
@XmlAccessorType(XmlAccessType.FIELD)
public enum LoginServerType
{
    /**
     * Melmetra login server application
     */
    MELMETRA_SERVER_TYPE,
    
    /**
     * CLS login server
     */
    CLS_SERVER_TYPE;
    
}
