package com.melmetra.login.rest;

/**
 * Exception if login is attempted on too old server.
 */
public class OldServerException extends Exception {
}
