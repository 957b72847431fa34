/*
 * Two-step contract for each resolver: analyze takes a process and two force flags and returns a
 * boolean, and resolve acts on the process and may be interrupted.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.process.ClientProcess;

public interface FileDependencyResolver {
    
    public boolean analyze(ClientProcess process, boolean forceValidate, boolean forceResolve) throws ResolveException;
    
    public void resolve(ClientProcess process) throws ResolveException, InterruptedException;
}
