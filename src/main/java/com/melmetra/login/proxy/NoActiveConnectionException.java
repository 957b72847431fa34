/*
 * Checked signal that no tried configuration reached the server, or that the server URL was
 * malformed.
 */
package com.melmetra.login.proxy;

public class NoActiveConnectionException extends Exception {
    
}
