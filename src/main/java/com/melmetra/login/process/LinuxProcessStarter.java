/*
 * Starts the client through a launcher script in the installation directory. The JRE's java
 * binary, working directory, JVM parameters, system properties, classpath and main class go to it
 * as named options, and the client arguments follow "--". The process itself runs in the
 * installation directory.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.ProcessStartedListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxProcessStarter extends InProcessClientProcessStarter {

    private static final Logger logger = LoggerFactory.getLogger(LinuxProcessStarter.class);

    protected LinuxProcessStarter(ProcessStartedListener processStartedListener) {
        super(processStartedListener);
    }

    @Override
    List<String> buildCommandList(ClientProcess clientProcess) {
        // The java binary and the script are both checked before anything runs; if either is
        // missing, an IllegalStateException is thrown.
        Path jreBinJava = Paths.get(clientProcess.getJreDirectory().toString(), "bin", "java").toAbsolutePath();

        if(logger.isDebugEnabled()) {
            logger.debug("jre java binary path: " + jreBinJava.toString());
        }

        if(! Files.exists(jreBinJava)) {
            throw new IllegalStateException("Java binary not found! Path: '" + jreBinJava.toString() + "'");
        }

        // Launches through the "melmetra" script in the installation directory, which takes the
        // java binary and settings as named options.
        Path melmetraShPath = Paths.get(LoaderContext.getInstallationDirPath().toString(), "melmetra").toAbsolutePath().normalize();

        if(! Files.exists(melmetraShPath)) {
            throw new IllegalStateException("Linux start script not found! Path: '" + melmetraShPath.toString() + "'");
        }

        List<String> argList = new ArrayList<>();

        argList.add(melmetraShPath.toString());
        argList.add("--java");
        argList.add(jreBinJava.toString());
        argList.add("--home");
        // The ClientProcess working directory goes to the script as --home, while the process
        // starts in the installation directory.
        argList.add(clientProcess.getWorkingDirectory().toAbsolutePath().toString());
        argList.add("--jvmargs");
        // Parameters are joined by spaces into one quoted argument, e.g. [-Xmx512m, -Xss1m] gives
        // "-Xmx512m -Xss1m" with the quotes, so the script gets a single value.
        argList.add(concatListItems(addClientJvmParameter(clientProcess.getJvmParameters()), " "));
        argList.add("--sysargs");
        argList.add(concatListItems(addClientSystemProperties(clientProcess.getSystemProperties()), " "));
        argList.add("--classpath");
        argList.add(buildClasspath(clientProcess.getClasspathFiles()));
        argList.add("--mainclass");
        argList.add(clientProcess.getMainClassName());
        // --showOutput takes no value; "--" marks where the client's own arguments begin.
        argList.add("--showOutput");
        argList.add("--");
        argList.addAll(clientProcess.getClientArguments().toArgumentList());

        return argList;
    }

    @Override
    Path getProcessWorkingDirectory(ClientProcess clientProcess) {
        return LoaderContext.getInstallationDirPath();
    }

}
