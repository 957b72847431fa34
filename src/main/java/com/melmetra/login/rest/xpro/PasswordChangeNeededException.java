/*
 * Checked exception holding the server's password directive; createSession throws it when the
 * error code says a password change is needed.
 */
package com.melmetra.login.rest.xpro;

import com.melmetra.login.rest.PasswordDirectiveDTO;

public class PasswordChangeNeededException extends Exception {

    private final PasswordDirectiveDTO passwordDirective;
    
    public PasswordChangeNeededException(PasswordDirectiveDTO passwordDirective) {
        this.passwordDirective = passwordDirective;
    }
    
    public PasswordDirectiveDTO getPasswordDirective() {
        return this.passwordDirective;
    }
    
}
