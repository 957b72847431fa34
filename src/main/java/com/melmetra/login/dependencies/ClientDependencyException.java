package com.melmetra.login.dependencies;

/**
 * exception for any client dependency convertions
 */
public class ClientDependencyException extends Exception
{

    /**
     * The cause may be null when the failure is a missing property rather than an exception.
     */
    public ClientDependencyException(String message, Throwable x)
    {
        super(message, x);
    }
}
