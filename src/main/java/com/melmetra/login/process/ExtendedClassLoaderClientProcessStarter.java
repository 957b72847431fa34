/*
 * Runs the client on a thread whose context class loader is a new URLClassLoader over the
 * ClientProcess classpath files, with the system class loader as parent.
 */
package com.melmetra.login.process;

import com.melmetra.login.ProcessStartedListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;

public class ExtendedClassLoaderClientProcessStarter extends InThreadClientProcessStarter {

    protected ExtendedClassLoaderClientProcessStarter(ProcessStartedListener processStartedListener) {
        super(processStartedListener);
    }

    @Override
    ClassLoader getClientThreadContextClassLoader(ClientProcess clientProcess) throws StartProcessException {
        List<Path> classPathFiles = clientProcess.getClasspathFiles();

        // Each path becomes a file URL in list order, which is also the lookup order; an empty
        // list gives a loader that only delegates.
        URL[] urls = new URL[classPathFiles.size()];

        for (int i=0; i<classPathFiles.size(); i++) {
            try {
                urls[i] = classPathFiles.get(i).toUri().toURL();
            } catch (MalformedURLException x) {
                throw new StartProcessException(x);
            }
        }

        // Standard delegation asks the system class loader first, so classes it already has win
        // over same-named ones in these files.
        return new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
    }

}
