/*
 * Decides which client dependencies to build: the preferred version sent in the login context, or
 * a suitable version already installed in a working directory. Installed versions are found by
 * scanning each working directory for folders named as four dot-separated numbers, a "-" and the
 * runtime's architecture string, which hold the client properties file. If the preferred version
 * is installed it is used directly. Otherwise the highest installed version within the context's
 * minimum and maximum is offered, and the user decides whether to update now or keep it. The
 * chosen dependencies go to the inherited build, with resolving enabled only for the preferred
 * version.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.dependencies.ClientDependencyCreator;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.patch.Version;
import com.melmetra.login.resolver.ResolveException;
import com.melmetra.login.resolver.ResolverContext;
import com.melmetra.login.resolver.ResourceFileDependencyResolver;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.util.IOUtils;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResolvingExistingClientProcessBuilder extends ResolvingClientProcessBuilder {

   private static final Logger logger = LoggerFactory.getLogger(ResolvingExistingClientProcessBuilder.class);
   

	public ResolvingExistingClientProcessBuilder(LoginContext loginContext, ResolverContext resolverContext) {
		super(loginContext, resolverContext);
	}


	/**
	 * With downloads disabled, a suitable installed version is used without asking. In the dialog,
	 * "later" (NO) keeps the installed version, cancel or close aborts with
	 * ResolveException(true), and any other answer falls through to the preferred version.
	 */
	@Override
	public ClientProcess build() throws ResolveException, InterruptedException {
		
		ClientDependencies preferredClientDependencies = loginContext.getClientDependencies();
		Version preferredVersion = new Version(preferredClientDependencies.getClientVersion());
		String repositoryURL = preferredClientDependencies.getRepositoryURL();
		String repositoryPath = preferredClientDependencies.getRepositoryPath();
		
		ClientDependencies existingClientDependencies = findSuitableExistingClientVersion(loginContext, preferredVersion, repositoryURL, repositoryPath);
		if(existingClientDependencies != null) {
			if(LoaderContext.isDisableDependenciesDownload()) {
				if(logger.isDebugEnabled()) { logger.debug("Found existing, non preferred client version: "+existingClientDependencies.getClientVersion()+", download of dependencies is disabled!"); }
				
				// Passing false makes the inherited build fail rather than download if this
				// version is incomplete on disk.
				return build(existingClientDependencies, false);
			}
			
			InxOptionPane.ReturnOption result = InxOptionPane.showQuestionOptionDialog(LoaderContext.getLoginFrame(),
				I18N.translate("LoginDialog.update_available"),
				I18N.translate("LoginDialog.update_available_title"),
				InxOptionPane.OptionType.YES_NO,
				new Object[] {I18N.translate("LoginDialog.update_available.doNow"), I18N.translate("LoginDialog.update_available.doLater")},
				null);
			switch(result) {
				case CANCEL:
				case CLOSED:
					throw new ResolveException(true);
				case NO:
	    			return build(existingClientDependencies, false);
				default:
					break;
			}
		}
		
		if(logger.isDebugEnabled()) { logger.debug("Use preferred client version: " + preferredVersion.toString()); }
		// Reached when the preferred version is installed, no suitable version exists, its
		// properties failed to load, or the user chose to update now.
		return build(preferredClientDependencies, true);
	}


	/**
	 * Returns null to mean "use the preferred dependencies", both when the preferred version is
	 * installed and when no usable alternative exists. The preferred dependencies' repository URL
	 * and path are reused for an installed version.
	 */
	private ClientDependencies findSuitableExistingClientVersion(LoginContext loginContext, Version preferredVersion, String repositoryURL, String repositoryPath) {
		Map<Version, Path> existingClientVersions = findExistingClientVersions();
		if(existingClientVersions.containsKey(preferredVersion)) {
			// preferred client dependencies exists
			if(logger.isDebugEnabled()) { logger.debug("Found preferred client version: "+preferredVersion+", use transfered client dependencies!"); }
			return null;
		} else {
			// find max min client version
			Version clientMinVersion = loginContext.getClientMinimalVersion();
			Version clientMaxVersion = loginContext.getClientMaximalVersion();
			if(logger.isDebugEnabled()) { logger.debug("Search for suitable client version, min Version "+clientMinVersion.toString()+", max Version "+clientMaxVersion.toString()); }
			
			Version maxExistingVersion = findMaxExistingVersion(existingClientVersions, clientMinVersion, clientMaxVersion);
			if(maxExistingVersion != null) {
				if(logger.isDebugEnabled()) { logger.debug("Found suitable existing client version: " + maxExistingVersion); }
				Path propPath = existingClientVersions.get(maxExistingVersion);
				try {
					Properties clientProperties = IOUtils.loadProperties(propPath);
					// Any exception while loading or converting falls through to the null return,
					// i.e. the preferred dependencies.
					return ClientDependencyCreator.create(clientProperties, repositoryURL, repositoryPath);
				} catch(Exception x) {
					logger.error("Failed to load existing client properties file. Fallback on tranfered dependencies!", x);
				}
			}
			if(logger.isDebugEnabled()) { logger.debug("No existing suitable client version, min Version "+clientMinVersion.toString()+", max Version "+clientMaxVersion.toString()); }
		}
		return null;
	}

	/**
	 * Maps each version to the absolute, normalized path of its client properties file. If the
	 * same version is found in more than one working directory, the one scanned later replaces the
	 * earlier one.
	 */
	private Map<Version, Path> findExistingClientVersions() {
		final Map<Version, Path> versions = new HashMap<Version, Path>();
		Path[] workingDirPaths = LoaderContext.getWorkingDirPaths();
		StringBuffer patternSb = new StringBuffer("^[0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*");
		patternSb.append("\\-");
		patternSb.append(RuntimeInformation.getArchtype().getTypeString());
		patternSb.append("$");
		final Pattern versionPattern = Pattern.compile(patternSb.toString());
		final String clientPropertiesFilename = ResourceFileDependencyResolver.getClientPropertiesFilename();
		for(Path workingDirPath : workingDirPaths) {
			if(Files.exists(workingDirPath)) {
				try {
						// With maxDepth 2 and no options, preVisitDirectory runs only for the
						// working directory and its direct subdirectories. Deeper entries arrive
						// through visitFile and are ignored, and symbolic links are not followed.
						Files.walkFileTree(workingDirPath, new HashSet<FileVisitOption>(0), 2, new SimpleFileVisitor<Path>(){
							@Override
							public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
								try {
									String directoryName = dir.getFileName().toString();
									Matcher matcher = versionPattern.matcher(directoryName);
									if(matcher.matches()) {
										Path clientPropertiesPath = Paths.get(dir.toString(), clientPropertiesFilename);
										if(Files.exists(clientPropertiesPath)) {
											Path absoluteClientPropertiesPath = clientPropertiesPath.toAbsolutePath().normalize();
											if(logger.isDebugEnabled()) { logger.debug("Found existing client version: "+directoryName+", directory: "+absoluteClientPropertiesPath.toString()); }
											
											Version directoryVersion = new Version(directoryName.substring(0, directoryName.indexOf('-')));
											versions.put(directoryVersion, absoluteClientPropertiesPath);
										}
									}
								} catch(RuntimeException x) {
									logger.error(x.getMessage(), x);
								}
								return FileVisitResult.CONTINUE;
							}});
				} catch (AccessDeniedException x) {
					// An unreadable working directory only logs a warning; the other directories
					// are still scanned.
					logger.warn("Failed to search for client versions in unaccessable directory: " + workingDirPath.toString());
				} catch (IOException x) {
					logger.error("Failed to search for client versions in directory: " + workingDirPath.toString(), x);
				}
			}
		}
		return versions;
	}
	
	
	/**
	 * Sorts the versions and keeps the last one in that order that lies within min and max, both
	 * inclusive. For example, installed 1.0, 1.2 and 2.0 with range 1.0 to 1.9 give 1.2. Returns
	 * null for an empty map or when nothing matches.
	 */
	private Version findMaxExistingVersion(Map<Version, Path> versions, Version minVersion, Version maxVersion) {
		List<Version> versionList = new ArrayList<Version>(versions.keySet());
		Collections.sort(versionList);
		
		Version maxMatchedVersion = null;
		for(int i=0; i<versionList.size(); i++) {
			Version version = versionList.get(i);
			if(version.isGreaterOrEqualsThan(minVersion) && version.isLowerOrEqualsThan(maxVersion)) {
				maxMatchedVersion = version;
			}
		}
		return maxMatchedVersion;
	}
}
