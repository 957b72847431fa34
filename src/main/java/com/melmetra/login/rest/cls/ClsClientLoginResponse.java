/*
 * Reports the outcome of a client login as XML rooted at clientLoginResponse. It says whether the
 * password must be changed and whether the account is locked, and it carries the password rules to
 * apply and the client's dependencies. JAXB binds the fields directly, and the accessors add no
 * logic.
 */
package com.melmetra.login.rest.cls;

import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.rest.PasswordDirectiveDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "clientLoginResponse")
public class ClsClientLoginResponse {

    /**
     * Both flags are primitives, so a missing forcePasswordChange or accountLocked element reads
     * as false.
     */
    @XmlElement(name = "forcePasswordChange")
    private boolean forcePasswordChange;

    @XmlElement(name = "accountLocked")
    private boolean accountLocked;
    
    /**
     * Nested as a passwordDirective element whose minimum counts use 0 to mean no restriction; the
     * reference stays null if the server does not send it.
     */
    @XmlElement(name = "passwordDirective")
    private PasswordDirectiveDTO passwordDirective;

    @XmlElement(name = "clientDependencies")
    private ClientDependencies clientDependencies;

    public ClsClientLoginResponse() {
    }

    public boolean isForcePasswordChange() {
        return forcePasswordChange;
    }

    public void setForcePasswordChange(boolean forcePasswordChange) {
        this.forcePasswordChange = forcePasswordChange;
    }

    public boolean isAccountLocked() {
        return accountLocked;
    }

    public void setAccountLocked(boolean accountLocked) {
        this.accountLocked = accountLocked;
    }
    
    public PasswordDirectiveDTO getPasswordDirective() {
        return passwordDirective;
    }
    
    public void setPasswordDirective(PasswordDirectiveDTO passwordDirective) {
        this.passwordDirective = passwordDirective;
    }
    
    public ClientDependencies getClientDependencies() {
        return clientDependencies;
    }

    public void setClientDependencies(ClientDependencies clientDependencies) {
        this.clientDependencies = clientDependencies;
    }
}
