/*
 * Launch modes that ClientProcessStarterFactory.create turns into a concrete starter.
 */
package com.melmetra.login.process;

public enum ClientProcessStarterType {
    NEW_PROCESS,
    CURRENT_CLASSLOADER,
    EXTENDED_CLASSLOADER
}
