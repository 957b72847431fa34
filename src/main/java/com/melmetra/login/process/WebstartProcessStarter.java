package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.ProcessStartedListener;

import java.nio.file.Path;
import java.util.List;

/**
 * Starts the application inside the same VM.
 * 
 * <p>
 * {@link Thread#setContextClassLoader(ClassLoader)} must be set correctly before this method is called because
 * a new thread is created with the current context class loader. Otherwise the application cannot load the needed
 * resources.
 * </p>
 */
public class WebstartProcessStarter extends ClientProcessStarter {

    protected WebstartProcessStarter(ProcessStartedListener processStartedListener) {
        super(processStartedListener);
    }

    @Override
    public void startClient(ClientProcess clientProcess) throws StartProcessException {
        logger.debug("start client with new thread and current classloader");
        // The caller's context class loader is handed to the new client thread; if it was not set
        // before this call, the application cannot load its resources.
        invokeClientThread(clientProcess, Thread.currentThread().getContextClassLoader());
    }

    @Override
    List<String> buildCommandList(ClientProcess clientProcess) {
        // Runs inside the same VM, so no external command is built.
        return null;
    }

    @Override
    Path getProcessWorkingDirectory(ClientProcess clientProcess) {
        // The installation directory serves as the working directory.
        return LoaderContext.getInstallationDirPath();
    }
}
