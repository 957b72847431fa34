package com.melmetra.login.rest.xpro;

/**
 * Thrown for createSession error code -1. It names the user and, if the server knows it, the host
 * of the running session.
 */
public class AlreadyLoggedInException extends Exception {

    private final String username;
    private final String hostname;

    /**
     * Both values come from the server's CreateSessionError and are stored as given, null
     * included.
     */
    public AlreadyLoggedInException(String username, String hostname) {
        this.username = username;
        this.hostname = hostname;
    }

    public String getUsername() {
        return username;
    }

    public String getHostname() {
        return hostname;
    }
}
