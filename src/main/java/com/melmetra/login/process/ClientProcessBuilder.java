package com.melmetra.login.process;

import com.melmetra.login.LoginContext;
import com.melmetra.login.resolver.ResolveException;

/**
 * <p>
 *     base class to build client processes
 * </p>
 */
public abstract class ClientProcessBuilder {

    protected final LoginContext loginContext;

    /**
     * Subclasses reach the login context through this field; null is not rejected.
     */
    protected ClientProcessBuilder(LoginContext loginContext) {
        this.loginContext = loginContext;
    }

    /**
     * <p>
     *     builds a new and valid ClientProcess
     * </p>
     */
    public abstract ClientProcess build() throws ResolveException, InterruptedException;

}
