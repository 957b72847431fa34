package com.melmetra.login.rest;

/**
 * Exception for login info.
 */
public class LoginInfoException extends Exception {
}
