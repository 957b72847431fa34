/*
 * Checked failure raised by resolvers. The boolean constructor marks a user cancellation and
 * carries no message or cause, while the other two constructors always set the flag to false.
 */
package com.melmetra.login.resolver;

public class ResolveException extends Exception {

    private final boolean userInterrupted;

    public ResolveException(Throwable x) {
        super(x);
        this.userInterrupted = false;
    }

    public ResolveException(String message) {
        super(message);
        this.userInterrupted = false;
    }

    public ResolveException(boolean userInterrupted) {
        this.userInterrupted = userInterrupted;
    }

    public boolean isUserInterrupted() {
        return userInterrupted;
    }

}
