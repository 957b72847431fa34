/*
 * Checked exception with no fields; killSession throws it on a 400 answer.
 */
package com.melmetra.login.rest.xpro;

public class KillSessionException extends Exception {
}
