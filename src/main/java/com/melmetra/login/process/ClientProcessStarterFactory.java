/*
 * Maps a ClientProcessStarterType to a concrete starter, each built with the same
 * ProcessStartedListener. NEW_PROCESS picks an operating-system process starter by the detected OS
 * and falls back to the plain java launcher when the OS is none of the three known ones. The two
 * class-loader types pick starters that run the client on a thread in this JVM. Only the static
 * create method is usable.
 */
package com.melmetra.login.process;

import com.melmetra.login.ProcessStartedListener;
import com.melmetra.login.RuntimeInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientProcessStarterFactory {

    private static final Logger logger = LoggerFactory.getLogger(ClientProcessStarterFactory.class);

    /**
     * Together with abstract, this keeps any instance from being made.
     */
    private ClientProcessStarterFactory() {
    }

    public static ClientProcessStarter create(ClientProcessStarterType starterType, ProcessStartedListener processStartedListener) {
        if(logger.isDebugEnabled()) {
            logger.debug("create process starter with type: " + starterType);
        }

        // A null type passes the debug line and then throws NullPointerException here; the default
        // branch only covers a constant that has no case.
        switch (starterType) {
            case NEW_PROCESS:
                logger.debug("start client in new process");
                // Every inner branch returns, so control never falls through into
                // CURRENT_CLASSLOADER.
                switch (RuntimeInformation.getOstype()) {
                    case WINDOWS:
                        return new WinProcessStarter(processStartedListener);
                    case MAC:
                        return new OsxProcessStarter(processStartedListener);
                    case LINUX:
                        return new LinuxProcessStarter(processStartedListener);
                    default:
                        logger.warn("fall back: use java process starter!");
                        return new JavaProcessStarter(processStartedListener);
                }
            case CURRENT_CLASSLOADER:
                logger.debug("start client with new thread and current classloader");
                return new CurrentClassLoaderClientProcessStarter(processStartedListener);
            case EXTENDED_CLASSLOADER:
                logger.debug("start client with new thread and extended classloader");
                return new ExtendedClassLoaderClientProcessStarter(processStartedListener);
            default:
                throw new IllegalStateException("illegal client process starter type: " + starterType);
        }
    }

}
