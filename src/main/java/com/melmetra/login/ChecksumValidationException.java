/*
 * Checked exception that carries only a message, passed to its superclass.
 */
package com.melmetra.login;

public class ChecksumValidationException extends Exception {

    public ChecksumValidationException(String name) {
        super(name);
    }

}
