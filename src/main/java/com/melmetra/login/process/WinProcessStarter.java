/*
 * Turns a ClientProcess into a command line for the launcher executable in the installation
 * directory, which is also the started process's working directory. The launcher settings come
 * from getParamsMap: working directory, jvm.dll location, numbered vmarg entries, main class and
 * numbered classpath entries. Once the process has started, its three standard streams are closed.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.ProcessStartedListener;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinProcessStarter extends InProcessClientProcessStarter {
	private static final Logger logger = LoggerFactory.getLogger(WinProcessStarter.class);


	protected WinProcessStarter(ProcessStartedListener processStartedListener) {
		super(processStartedListener);
	}

	@Override
	Path getProcessWorkingDirectory(ClientProcess clientProcess) {
		// This is the launched process's directory; the client's own working directory is passed
		// separately as :working.directory.
		return LoaderContext.getInstallationDirPath();
	}
	
	/**
	 * Launches the client through Melmetra.exe in the installation directory, passing settings as
	 * -W key=value arguments, followed by the client arguments.
	 */
	@Override
	List<String> buildCommandList(ClientProcess clientProcess) {
		// validate melmetra.exe
		Path melmetraExePath = Paths.get(LoaderContext.getInstallationDirPath().toString(), "Melmetra.exe").toAbsolutePath();
		if(!Files.exists(melmetraExePath)) {
			throw new IllegalStateException("Melmetra.exe not found! Path: '" + melmetraExePath.toString() + "'");
		}
		
		List<String> argList = new ArrayList<String>();
		argList.add(melmetraExePath.toString());
		
		// add .ini parameters
		Map<String, String> paramsMap = getParamsMap(clientProcess);
		// HashMap iteration has no fixed order, so the -W arguments can come in any order; the
		// numbered keys carry ordering instead. Each becomes e.g. "-W:vmarg.1=-Xmx512m".
		for(String paramKey : paramsMap.keySet()) {
			String paramValue = paramsMap.get(paramKey);
			argList.add( "-W" + paramKey + "=" + paramValue);
		}
		// add splash parameter
		argList.add( "-W:splash.image=");
		
		// program arguments
		argList.addAll(clientProcess.getClientArguments().toArgumentList());
	
		return argList;
	}


	/**
	 * Prefers the server jvm.dll under the JRE's bin folder and falls back to the client one,
	 * throwing RuntimeException if neither exists. JVM parameters and system properties share one
	 * vmarg counter starting at 1, so two parameters and one property give :vmarg.1, :vmarg.2 and
	 * :vmarg.3. Classpath keys start at :classpath.1 in list order.
	 */
	private Map<String, String> getParamsMap(ClientProcess clientProcess)  {
		Map<String, String> iniProps = new HashMap<String, String>();
		
		// working dir
		iniProps.put(":working.directory", clientProcess.getWorkingDirectory().toString() );
		
		// jvm location
		Path jvmDllPath = Paths.get(clientProcess.getJreDirectory().toString(), "bin", "server", "jvm.dll").toAbsolutePath().normalize();
		if(!Files.exists(jvmDllPath)) {
			// try client jvm
			jvmDllPath = Paths.get(clientProcess.getJreDirectory().toString(), "bin", "client", "jvm.dll").toAbsolutePath().normalize();
		}
		if(!Files.exists(jvmDllPath)) {
			throw new RuntimeException("jvm.dll not found!");
		}
		iniProps.put(":vm.location", jvmDllPath.toString() );
		int vmargIndex = 1;
		// jvm params
		List<String> jvmParameters = addClientJvmParameter(clientProcess.getJvmParameters());
		for(int i=0; i<jvmParameters.size(); i++) {
			iniProps.put(":vmarg." + vmargIndex, jvmParameters.get(i) );
			vmargIndex++;
		}
		// client system params
		List<String> systemProperties = addClientSystemProperties(clientProcess.getSystemProperties());
		for(int i=0; i<systemProperties.size(); i++) {
			iniProps.put(":vmarg." + vmargIndex, systemProperties.get(i) );
			vmargIndex++;
		}

		// main class
		iniProps.put(":main.class", clientProcess.getMainClassName() );
		// classpath
		List<Path> classpathFiles = clientProcess.getClasspathFiles();
		int classpathIndex = 1;
		for(Path classpathFile : classpathFiles) {
            // Relative classpath entries resolve against the current directory of this JVM, not
            // the client's working directory.
            String classpathValue = classpathFile.toAbsolutePath().normalize().toString();
            iniProps.put(":classpath."+classpathIndex, classpathValue);
			classpathIndex++;
		}
		return iniProps;
	}
	
	@Override
	protected void postProcessBuilderStart(final Process process) {
		super.postProcessBuilderStart(process);
		// After this, the starter no longer reads the client's output or writes its input.
		closeStream(process.getInputStream());
		closeStream(process.getOutputStream());
		closeStream(process.getErrorStream());
		logger.debug("streams closed!");
	}
	
	/**
	 * Null streams are skipped, and a failed close is only logged, so one failure does not stop
	 * the remaining streams from being closed.
	 */
	private void closeStream(Closeable stream) {
		try {
			if(stream != null) {
				stream.close();
			}
		} catch(IOException x) {
			logger.warn("Failed to close stream", x);
		}
	}
}
