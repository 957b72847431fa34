/*
 * Base for client starters that keeps the listener to notify and reads the client process property
 * overrides from the installation directory once per starter, at construction.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.ProcessStartedListener;

public abstract class AbstractClientProcessStarter implements ClientProcessStarter {

    protected final ProcessStartedListener processStartedListener;
    protected final ClientProcessProperties clientProcessProperties;

    protected AbstractClientProcessStarter(ProcessStartedListener processStartedListener) {
        this.processStartedListener = processStartedListener;
        this.clientProcessProperties = new ClientProcessProperties(LoaderContext.getInstallationDirPath());
    }

}
