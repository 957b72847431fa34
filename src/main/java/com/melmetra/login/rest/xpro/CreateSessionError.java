package com.melmetra.login.rest.xpro;

import com.melmetra.login.rest.PasswordDirectiveDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The error code holds one of the negative STATUS constants. An unset code unmarshals as 0, which
 * matches none of them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "createSessionError")
public class CreateSessionError {

    public static final int STATUS_ALREADY_LOGGED_IN_ERROR = -1;
    public static final int STATUS_ILLEGAL_AUTH_ERROR = -2;
    public static final int STATUS_DEPENDENCY_ERROR = -3;
    
    /**
     * Password change needed before login can be performed.
     */
    public static final int STATUS_PASSWD_CHANGE_NEEDED_ERROR = -4;
    /**
     * The constants run from -1 to -5 in order. A new one should use the next free negative value
     * so existing codes keep their meaning.
     */
    public static final int STATUS_USER_REALM_CONFLICT_ERROR = -5;
    
    @XmlElement(name = "errorCode")
    private int errorCode;

    /**
     * The username and hostname are filled in only for STATUS_ALREADY_LOGGED_IN_ERROR. The
     * hostname may still be null even then.
     */
    @XmlElement(name = "alreadyLoggedInUsername")
    private String alreadyLoggedInUsername;
    
    @XmlElement(name = "alreadyLoggedInHostname")
    private String alreadyLoggedInHostname;
    
    /**
     * This is meant to go with STATUS_PASSWD_CHANGE_NEEDED_ERROR, so the client can show the rules
     * the new password must meet.
     */
    @XmlElement(name = "passwordDirective")
    private PasswordDirectiveDTO passwordDirective;
    
    public CreateSessionError() {
    }

    public int getErrorCode() {
        return errorCode;
    }
    
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    
    /**
     * If an error occurred because the user has already logged in, the name of the user is contained here.
     */
    public String getAlreadyLoggedInUsername() {
        return alreadyLoggedInUsername;
    }
    
    public void setAlreadyLoggedInUsername(String alreadyLoggedInUsername) {
        this.alreadyLoggedInUsername = alreadyLoggedInUsername;
    }
    
    /**
     * If an error occurred because the user has already logged in, the hostname where the user already has a session is contained here, if available.
     */
    public String getAlreadyLoggedInHostname() {
        return alreadyLoggedInHostname;
    }
    
    public void setAlreadyLoggedInHostname(String alreadyLoggedInHostname) {
        this.alreadyLoggedInHostname = alreadyLoggedInHostname;
    }
    
    /**
     * Password directives which must be fulfilled
     * 
     * @return PasswordDirectiveDTO
     */
    public PasswordDirectiveDTO getPasswordDirective() {
        return passwordDirective;
    }
    
    public void setPasswordDirective(PasswordDirectiveDTO passwordDirective) {
        this.passwordDirective = passwordDirective;
    }
}
