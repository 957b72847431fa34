/*
 * Starts the client with the macOS open command on the directory two levels above the installation
 * directory, which is also the working directory. After --args it passes the JRE, working
 * directory, options, classpath, main class and client arguments as flag and value pairs.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.ProcessStartedListener;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class OsxProcessStarter extends InProcessClientProcessStarter {

    protected OsxProcessStarter(ProcessStartedListener processStartedListener) {
        super(processStartedListener);
    }

    @Override
    Path getProcessWorkingDirectory(ClientProcess clientProcess) {
        return LoaderContext.getInstallationDirPath().getParent().getParent();
    }

    @Override
    List<String> buildCommandList(ClientProcess clientProcess) {
        List<String> argList = new ArrayList<>();

        // -n opens a new instance and -W makes open wait until it quits, so the Process lasts as
        // long as the client.
        argList.add("open");
        argList.add("-n");
        argList.add("-W");

        argList.add(LoaderContext.getInstallationDirPath().getParent().getParent().toAbsolutePath().toString());

        argList.add("--args");
        argList.add("-JVMRuntimeArg");
        // The JRE directory itself is passed, not its java binary, and nothing here checks that it
        // exists.
        argList.add(clientProcess.getJreDirectory().toString());
        argList.add("-JVMWorkingDirectoryArg");
        argList.add(clientProcess.getWorkingDirectory().toAbsolutePath().toString());
        // JVM parameters and system properties share one list, joined by "|" into one quoted
        // value, e.g. "-Xmx1g|-Dk=v".
        List<String> jvmOptions = new ArrayList<>();
        jvmOptions.addAll(addClientJvmParameter(clientProcess.getJvmParameters()));
        jvmOptions.addAll(addClientSystemProperties(clientProcess.getSystemProperties()));
        argList.add("-JVMOptionArgs");
        argList.add(concatListItems(jvmOptions, "|"));
        argList.add("-JVMClasspathArg");
        argList.add(buildClasspath(clientProcess.getClasspathFiles()));
        argList.add("-JVMMainClassNameArg");
        argList.add(clientProcess.getMainClassName());
        argList.add("-JVMArgumentArgs");
        argList.add(concatListItems(clientProcess.getClientArguments().toArgumentList(), "|"));

        return argList;
    }

}
