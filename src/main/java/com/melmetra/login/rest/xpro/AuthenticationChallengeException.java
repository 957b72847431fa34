/*
 * Checked exception with no fields; startLogin throws it on a 400 answer.
 */
package com.melmetra.login.rest.xpro;

public class AuthenticationChallengeException extends Exception {
}
