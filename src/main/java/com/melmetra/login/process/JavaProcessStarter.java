/*
 * Starts the client for an OS that is not recognised by running the JRE's bin/java directly. JVM
 * parameters and system properties go in as separate arguments, with no launcher script. The
 * process starts in the ClientProcess working directory.
 */
package com.melmetra.login.process;

import com.melmetra.login.ProcessStartedListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaProcessStarter extends InProcessClientProcessStarter {

    private static final Logger logger = LoggerFactory.getLogger(JavaProcessStarter.class);

    protected JavaProcessStarter(ProcessStartedListener processStartedListener) {
        super(processStartedListener);
    }

    @Override
    Path getProcessWorkingDirectory(ClientProcess clientProcess) {
        return clientProcess.getWorkingDirectory();
    }

    @Override
    List<String> buildCommandList(ClientProcess clientProcess) {
        // Resolved from the ClientProcess JRE directory and made absolute, so it does not depend
        // on the launcher's working directory.
        Path jreBinJava = Paths.get(clientProcess.getJreDirectory().toString(), "bin", "java").toAbsolutePath();

        if(logger.isDebugEnabled()) {
            logger.debug("jre java binary path: " + jreBinJava.toString());
        }

        // A missing binary fails here, before any process is started.
        if(! Files.exists(jreBinJava)) {
            throw new IllegalStateException("Java binary not found! Path: '" + jreBinJava.toString() + "'");
        }

        // Order: java, merged JVM parameters, merged system properties, classpath, main class,
        // then the client arguments.
        List<String> argList = new ArrayList<>();

        argList.add(jreBinJava.toString());
        argList.addAll(addClientJvmParameter(clientProcess.getJvmParameters()));
        argList.addAll(addClientSystemProperties(clientProcess.getSystemProperties()));
        argList.add("-classpath");
        // java takes the classpath as one argument, without the quotes that the launcher scripts strip
        argList.add(clientProcess.getClasspathFiles().stream().map(Path::toString).collect(Collectors.joining(File.pathSeparator)));
        argList.add(clientProcess.getMainClassName());
        argList.addAll(clientProcess.getClientArguments().toArgumentList());

        return argList;
    }

}
