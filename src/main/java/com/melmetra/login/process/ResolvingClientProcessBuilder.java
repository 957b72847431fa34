/*
 * Builds a ClientProcess from ClientDependencies in three stages: it picks how the client will
 * start, lets every registered resolver analyze and then resolve what is missing, and fills in JVM
 * parameters, system properties, main class and client arguments. Subclasses choose the
 * dependencies and the resolveEnabled flag and pass them to the protected build method. The shared
 * ResolverContext holds interruption state, download flags and the info model, and its cleanUp
 * runs after resolving whether that succeeds or fails. Placeholder replacement and the main-class
 * lookup read the working directory and classpath files from the process only after the resolvers
 * have been given it.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.auth.LoginHandler;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.resolver.FileDependencyResolver;
import com.melmetra.login.resolver.FileDependencyResolverRegistry;
import com.melmetra.login.resolver.ResolveException;
import com.melmetra.login.resolver.ResolverContext;
import com.melmetra.login.ui.InxOptionPane;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ResolvingClientProcessBuilder extends ClientProcessBuilder {

   private static final Logger logger = LoggerFactory.getLogger(ResolvingClientProcessBuilder.class);
   
   /**
    * Shared with the resolvers from the registry; build checks it for interruption before each
    * resolver step and cleans it up after every build.
    */
   protected final ResolverContext resolverContext;


	protected ResolvingClientProcessBuilder(LoginContext loginContext, ResolverContext resolverContext) {
		super(loginContext);
		
		this.resolverContext = resolverContext;
	}
	
   
   /**
    * With resolveEnabled set to false, the build fails when a remaining resolver still needs file
    * downloads, so callers can pass false to run only with what is already on disk.
    */
   protected ClientProcess build(ClientDependencies clientDependencies, boolean resolveEnabled) throws ResolveException, InterruptedException {
      ClientProcess process = new ClientProcess();
      if(LoaderContext.isForceStartClientInNewProcess()) {
    		// start client in new process, in own jvm
    		process.setStarterType(ClientProcessStarterType.NEW_PROCESS);
      } else {
    		// start client in current process, in extendend classloader
    		process.setStarterType(ClientProcessStarterType.EXTENDED_CLASSLOADER);
      }
      
      boolean downloadDisabled = LoaderContext.isDisableDependenciesDownload();
      boolean forceValidate = LoaderContext.isForceClientValidateDependencies();
      // Forced downloading can come from either LoaderContext or the login context; either one
      // sets forceResolve.
      boolean forceResolve = LoaderContext.isForceClientDownloadDependencies() || loginContext.isForceDownloadDependencies();
      
      List<FileDependencyResolver> resolverList = FileDependencyResolverRegistry.getResolverList(resolverContext, clientDependencies);
		try {
         // preprocess from all resolvers
         Iterator<FileDependencyResolver> iter = resolverList.iterator();
         while (iter.hasNext()) { 
         	if (resolverContext.isInterrupted()) { throw new InterruptedException(); }
         	FileDependencyResolver resolver = iter.next();
         	// A resolver whose analyze returns true is removed and skipped in the resolve phase.
         	// If every resolver is removed, no checks, dialogs or info messages happen at all.
         	if (resolver.analyze(process, forceValidate, forceResolve)) {
         		iter.remove();
         	}
         }
         
         // download and extract from all resolvers
         if (resolverList.isEmpty() == false) {
         	// These checks run after analysis and only when at least one resolver remains, so a
         	// build with nothing left to resolve never fails here even when downloads are
         	// disabled.
         	if (resolveEnabled == false && resolverContext.hasFileDownloads()) { throw new ResolveException("Resolving missing dependencies not enabled!"); }
         	if (downloadDisabled && resolverContext.hasFileDownloads()) { throw new ResolveException("Downloading missing dependencies not enabled!"); }
         	if (resolverContext.isJavaTmpDirActive()) {
               // Only a warning; resolving carries on once the dialog returns.
               InxOptionPane.showWarningMessageDialog(LoaderContext.getLoginFrame(), I18N.translate("LoginDialog.ProcessBuilder.JavaTmpDirActive"), I18N.translate("Basic.Warning"));
         	}
         	
         	resolverContext.getInfoModel().setInfo(I18N.translate("LoginDialog.update_started"));
         	
         	for (FileDependencyResolver resolver : resolverList) {
         		if (resolverContext.isInterrupted()) {
         			throw new InterruptedException();
         		}
         		resolver.resolve(process);
         	}
         	
         	resolverContext.getInfoModel().setInfo(I18N.translate("LoginDialog.update_finished"));
         }
		} finally {
			// cleanup download and extraction
			resolverContext.cleanUp();
		}
		
		// replace parameters
      process.setJvmParameters(replaceWorkingDirPlaceholder(clientDependencies.getJvmParameters(), process.getWorkingDirectory()));
      // Both lists are changed in place, so the ClientDependencies object also ends up holding the
      // replaced values.
      process.setSystemProperties(replaceWorkingDirPlaceholder(clientDependencies.getSystemProperties(), process.getWorkingDirectory()));
      process.setMainClassName(resolveMainClass(clientDependencies, process.getClasspathFiles()));
      
      // resolve client arguments
      LoginHandler loginHandler = loginContext.getLoginHandler();
      final Path defaultConfigDirPath = LoaderContext.getDefaultConfigDirPath();
      Path lockFilePath;
      // Only a new process gets a lock file. Its name is the current time in milliseconds as hex
      // plus ".lck", e.g. 255 ms gives "ff.lck", placed in the working directory. Other starter
      // types pass null.
      switch(process.getStarterType()) {
      	case NEW_PROCESS:
         	// for starter new process create absolute lock file in working directory
         	String lockFilename = Long.toHexString(System.currentTimeMillis()) + ".lck";
         	lockFilePath = Paths.get(process.getWorkingDirectory().toString(), lockFilename);
         	break;
      	default:
      		// other starter types use no lock file
      		lockFilePath = null;
      }
      final Path installationDirPath = LoaderContext.getInstallationDirPath();
      // The webrenderer directory is read from the process as it stands after resolving.
      process.setClientArguments(loginHandler.buildClientArguments(process.getWebrendererDirectory(), defaultConfigDirPath, lockFilePath, installationDirPath));
      return process;
	}

	private List<String> replaceWorkingDirPlaceholder(List<String> args, Path workingDirPath) {
		// The path is made absolute and normalized before substitution, so "a/../b" with current
		// directory "/opt" becomes "/opt/b".
		return replaceWorkingDirPlaceholder(args, workingDirPath.toAbsolutePath().normalize().toString());
	}
	
	/**
	 * Replaces every "%WORKING_DIR%" in each entry, e.g. "-Dlog=%WORKING_DIR%/log" with "/opt/app"
	 * becomes "-Dlog=/opt/app/log". The list is modified in place and must support set; an empty
	 * list is returned unchanged.
	 */
	protected static List<String> replaceWorkingDirPlaceholder(List<String> args, String workingDir) {
		for (int i = 0; i < args.size(); i++) {
			String arg = args.get(i);
			arg = arg.replace("%WORKING_DIR%", workingDir);
			args.set(i, arg);
		}
		return args;
	}

	/**
	 * A main class name ending in ".jar" in any case is taken as the name of a jar on the
	 * classpath, and the real class is read from that jar's Main-Class manifest attribute. Any
	 * other value is returned as given.
	 */
	private String resolveMainClass(ClientDependencies clientDependencies, List<Path> classpathFiles) throws ResolveException {
		String mainClassname = clientDependencies.getMainClassname();
		
		if(logger.isDebugEnabled()) { logger.debug("resolving main class: '" + mainClassname + "'"); }
		if(mainClassname.toLowerCase().endsWith(".jar")) {
			try {
				JarFile jarfile = null;
				for(Path classpathFile : classpathFiles) {
					// Matching uses only the file name, ignoring case, and the first match wins.
					if(mainClassname.equalsIgnoreCase(classpathFile.getFileName().toString())) {
						jarfile = new JarFile(classpathFile.toFile());
						break;
					}
				}
				if(jarfile == null) {
					throw new IllegalStateException("Jar file '" + mainClassname + "' not found in classpath!");
				}
				
				// try-with-resources closes the jar even if reading the manifest fails.
				try (JarFile mainJarfile = jarfile) {
					Manifest manifest = mainJarfile.getManifest();
					Attributes mainAttributes = manifest.getMainAttributes();
					// Yields null when the manifest has no Main-Class. A jar with no manifest
					// makes getManifest return null, so the next line throws and is wrapped like
					// the other failures.
					mainClassname = mainAttributes.getValue(Attributes.Name.MAIN_CLASS);
				}
			} catch(Exception x) {
				logger.error(x.getMessage(), x);
				throw new ResolveException(x);
			}
		}
		if(logger.isDebugEnabled()) { logger.debug("resolved main class: '" + mainClassname + "'"); }
		return mainClassname;
	}
}
