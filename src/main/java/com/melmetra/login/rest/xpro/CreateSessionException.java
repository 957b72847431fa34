/*
 * Checked exception with no fields; createSession throws it for the illegal-auth error code.
 */
package com.melmetra.login.rest.xpro;

public class CreateSessionException extends Exception {
}
