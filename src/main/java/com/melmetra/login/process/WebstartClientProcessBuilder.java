/*
 * Describes a client that runs in the current classloader of this JVM, so no JRE, JVM parameters,
 * system properties or working directory are set and nothing is resolved. The main class comes
 * straight from the dependencies. The client arguments get the installation directory as
 * webrenderer home, default config directory and installation directory, with no lock file.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.auth.LoginHandler;
import com.melmetra.login.resolver.ResolveException;

import java.nio.file.Path;

public class WebstartClientProcessBuilder extends ClientProcessBuilder {

	public WebstartClientProcessBuilder(LoginContext loginContext) {
		super(loginContext);
	}


	@Override
	public ClientProcess build() throws ResolveException, InterruptedException {
		ClientProcess process = new ClientProcess();
		// start client in current process, in current classloader
		process.setStarterType(ClientProcessStarterType.CURRENT_CLASSLOADER);
		process.setJreDirectory(null);
		process.setJvmParameters(null);
		process.setSystemProperties(null);
		process.setWorkingDirectory(null);
		process.setMainClassName(loginContext.getClientDependencies().getMainClassname());
		LoginHandler loginHandler = loginContext.getLoginHandler();
		Path webrendererHomeDirPath = LoaderContext.getInstallationDirPath();
		final Path defaultConfigDirPath = LoaderContext.getInstallationDirPath();
		final Path installationDirPath = LoaderContext.getInstallationDirPath();
		
		process.setClientArguments(loginHandler.buildClientArguments(webrendererHomeDirPath, defaultConfigDirPath, null, installationDirPath));

		return process;
	}
}
