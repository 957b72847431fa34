/*
 * Checked exception with no fields; deleteSession throws it on a 400 answer.
 */
package com.melmetra.login.rest.xpro;

public class DeleteSessionException extends Exception {
}
