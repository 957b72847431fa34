/*
 * Checked exception with no fields; createSession throws it for the user-realm-conflict error
 * code.
 */
package com.melmetra.login.rest.xpro;

public class UserRealmConflictException extends Exception {
}
