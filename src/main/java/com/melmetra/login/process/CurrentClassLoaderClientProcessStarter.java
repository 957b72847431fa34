/*
 * Runs the client on a thread whose context class loader is the caller's own, so the client
 * classes must already be visible to the launcher.
 */
package com.melmetra.login.process;

import com.melmetra.login.ProcessStartedListener;

public class CurrentClassLoaderClientProcessStarter extends InThreadClientProcessStarter {

    protected CurrentClassLoaderClientProcessStarter(ProcessStartedListener processStartedListener) {
        super(processStartedListener);
    }

    @Override
    ClassLoader getClientThreadContextClassLoader(ClientProcess clientProcess) throws StartProcessException {
        return Thread.currentThread().getContextClassLoader();
    }

}
