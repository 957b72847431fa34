/*
 * Builds a ClientProcess that starts the client inside this JVM on the current class loader. The
 * main class comes from the login context's client dependencies, and the arguments come from the
 * login handler.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.auth.LoginHandler;
import com.melmetra.login.resolver.ResolveException;

import java.nio.file.Path;

public class DevModeClientProcessBuilder extends ClientProcessBuilder {

    public DevModeClientProcessBuilder(LoginContext loginContext) {
        super(loginContext);
    }

    @Override
    public ClientProcess build() throws ResolveException, InterruptedException {
        ClientProcess process = new ClientProcess();

        // JRE, JVM parameters, system properties and working directory stay null and no classpath
        // is set: the in-thread starter skips a null system-property list, and this starter type
        // reads none of the others.
        process.setStarterType(ClientProcessStarterType.CURRENT_CLASSLOADER);
        process.setJreDirectory(null);
        process.setJvmParameters(null);
        process.setSystemProperties(null);
        process.setWorkingDirectory(null);

        process.setMainClassName(loginContext.getClientDependencies().getMainClassname());

        LoginHandler loginHandler = loginContext.getLoginHandler();
        // The installation directory is passed for all three directory arguments, with null for
        // the third parameter.
        Path webrendererHomeDirPath = LoaderContext.getInstallationDirPath();
        Path defaultConfigDirPath = LoaderContext.getInstallationDirPath();
        Path installationDirPath = LoaderContext.getInstallationDirPath();
        process.setClientArguments(loginHandler.buildClientArguments(webrendererHomeDirPath, defaultConfigDirPath, null, installationDirPath));

        return process;
    }


}
