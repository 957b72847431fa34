/*
 * Checked exception with no fields, thrown when the server answers 401.
 */
package com.melmetra.login.rest.cls;

public class ClsUnauthorizedException extends Exception {
}
