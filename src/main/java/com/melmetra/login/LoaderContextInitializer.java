/*
 * Builds the loader's global settings at startup and stores them in LoaderContext, logging each
 * stored value at debug level. init copies the dev-mode flag from the login arguments, registers a
 * new TaskService, reads one LoaderProperties instance, then sets flags, timeouts and directory
 * paths through LoaderContext's static setters. The order matters: the LoaderProperties
 * constructor reads LoaderContext.isDevMode(), and the user and common application data paths
 * found early are passed into the four methods that derive working, JRE, webrenderer and lib
 * paths. Each of those four sets an optional forced path, a default path under the current
 * directory, an optional common-user path and a user path.
 */
package com.melmetra.login;

import com.melmetra.login.process.arguments.LoginArguments;
import com.melmetra.login.ui.dialog.TaskService;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no state of its own; every value it computes is handed to LoaderContext.
 */
public class LoaderContextInitializer {

	private static final Logger logger = LoggerFactory.getLogger(LoaderContextInitializer.class);

	public void init(final LoginArguments loginArgs) {
		// Must run before the LoaderProperties constructor below, which skips reading
		// loader.properties when LoaderContext.isDevMode() is true.
		initDevMode(loginArgs);

		initTaskService();

		// One instance serves every later step, so the properties file is read a single time per
		// init call.
		final LoaderProperties loaderProperties = new LoaderProperties();

		initPropertyFlags(loaderProperties);

		initProxyConfigConnectTimeout(loaderProperties);

		initProxyConfigReadTimeout(loaderProperties);

		initStartProcessTimeoutSeconds(loaderProperties);

		initInstallationDirPath();

		final Path melmetraUserAppDataPath = initUserApplicationDataDirPath();

		// May be null; it is passed on unchanged, and the path methods then skip their common-user
		// entries.
		final Path melmetraCommonUserAppDataPath = initCommonUserApplicationDataDirPath();

		initWorkingDirPaths(loaderProperties, melmetraCommonUserAppDataPath, melmetraUserAppDataPath);

		initJrePaths(loaderProperties, melmetraCommonUserAppDataPath, melmetraUserAppDataPath);

		initWebrendererPaths(loaderProperties, melmetraCommonUserAppDataPath, melmetraUserAppDataPath);

		initLibPaths(loaderProperties, melmetraCommonUserAppDataPath, melmetraUserAppDataPath);

		initExtJarsDirPath(loaderProperties);

		initDefaultConfigDirPath(loaderProperties);
	}

	private void initDevMode(final LoginArguments loginArgs) {
		LoaderContext.initDevMode(loginArgs.isDevMode());
	}

	private void initTaskService() {
		LoaderContext.initTaskService(new TaskService());
	}

	/**
	 * Each flag is stored first and then read back from LoaderContext for the log line, so the log
	 * shows what the context holds rather than the raw property text.
	 */
	private void initPropertyFlags(final LoaderProperties loaderProperties) {
		LoaderContext.initForceStartClientInNewProcess(loaderProperties.isForceClientInNewProcess());
		logger.debug("force client start in new process: " + LoaderContext.isForceStartClientInNewProcess());

		LoaderContext.initForceClientUsePreferredVersion(loaderProperties.isForceClientUsePreferredVersion());
		logger.debug("force client use preferred version: " + LoaderContext.isForceClientUsePreferredVersion());

		LoaderContext.initForceClientDownloadDependencies(loaderProperties.isForceClientDownloadDependencies());
		logger.debug("force client download dependencies: " + LoaderContext.isForceClientDownloadDependencies());

		LoaderContext.initForceClientValidateDependencies(loaderProperties.isForceClientValidateDependencies());
		logger.debug("force client validate dependencies: " + LoaderContext.isForceClientValidateDependencies());

		LoaderContext.initStreamDependenciesDownload(loaderProperties.isStreamDependenciesDownload());
		logger.debug("stream dependencies download: " + LoaderContext.isStreamDependenciesDownload());

		LoaderContext.initValidateDownloadedDependencies(loaderProperties.isValidateDownloadedDependencies());
		logger.debug("validate downloaded dependencies: " + LoaderContext.isValidateDownloadedDependencies());

		LoaderContext.initDisableDependenciesDownload(loaderProperties.isDisableDependenciesDownload());
		logger.debug("disable dependencies download: " + LoaderContext.isDisableDependenciesDownload());

		// Parsed from the configured order string, or from the default order of user appdata,
		// common appdata and installation dir when the key is missing or blank.
		final List<ClientLoaderRepository> repositoryOrder = loaderProperties.getRepositoryOrder();
		LoaderContext.initRepositoryDirectoryOrder(repositoryOrder);
		logger.debug("repository directory order: " + ClientLoaderRepository.toString(repositoryOrder));

		LoaderContext.initUseJavaTmpFallback(loaderProperties.isUseJavaTmpFallback());
		logger.debug("use java tmp fallback: " + LoaderContext.isUseJavaTmpFallback());
	}

	/**
	 * LoaderProperties already substitutes its default when the key is missing, blank or not an
	 * integer; no range check happens here, so zero or negative values reach LoaderContext as
	 * given.
	 */
	private void initProxyConfigConnectTimeout(final LoaderProperties loaderProperties) {
		final int timeout = loaderProperties.getProxyConfigConnectTimeout();
		logger.debug("proxy config connect timeout: " + timeout);
		LoaderContext.initProxyConfigConnectTimeout(timeout);
	}

	private void initProxyConfigReadTimeout(final LoaderProperties loaderProperties) {
		final int timeout = loaderProperties.getProxyConfigReadTimeout();
		logger.debug("proxy config read timeout: " + timeout);
		LoaderContext.initProxyConfigReadTimeout(timeout);
	}

	private void initStartProcessTimeoutSeconds(final LoaderProperties loaderProperties) {
		final int timeout = loaderProperties.getStartProcessTimeoutSeconds();
		logger.debug("start process timeout seconds: " + timeout);
		LoaderContext.initStartProcessTimeoutSeconds(timeout);
	}

	private void initInstallationDirPath() {
		// Resolves to the JVM's current directory: started in /opt/app, "." becomes /opt/app/. and
		// normalize drops the trailing dot segment, giving /opt/app.
		final Path installationDirPath = Paths.get(".").toAbsolutePath().normalize();
		logger.debug("installation directory: " + installationDirPath);
		LoaderContext.initInstallationDirPath(installationDirPath);
	}

	private Path initUserApplicationDataDirPath() {
		final Path userApplicationDataPath = RuntimeInformation.getMelmetraUserApplicationDataPath();
		logger.debug("melmetra user application directory: " + userApplicationDataPath);
		LoaderContext.initUserApplicationDataDirPath(userApplicationDataPath);

		return userApplicationDataPath;
	}

	private Path initCommonUserApplicationDataDirPath() {
		final Path commonUserApplicationDataPath = RuntimeInformation.getMelmetraCommonUserApplicationDataPath();
		// Null means no common location is available; nothing is stored and null is returned so
		// the later path methods skip their common-user entries.
		if (commonUserApplicationDataPath != null) {
			logger.debug("melmetra common user application directory: " + commonUserApplicationDataPath);
			LoaderContext.initCommonUserApplicationDataDirPath(commonUserApplicationDataPath);
		}

		return commonUserApplicationDataPath;
	}

	private void initWorkingDirPaths(final LoaderProperties loaderProperties, final Path melmetraCommonUserApplicationDataPath, final Path melmetraUserApplicationDataPath) {
		final String forcedWorkingDir = loaderProperties.getWorkingDir();
		// A forced path is stored only when loader.properties sets one; a relative value such as
		// "w2" is resolved against the current directory, e.g. /opt/app/w2.
		if (forcedWorkingDir != null) {
			final Path forcedWorkingDirPath = Paths.get(forcedWorkingDir).toAbsolutePath().normalize();
			logger.debug("forced working directory: " + forcedWorkingDirPath);
			LoaderContext.initForcedWorkingDirPath(forcedWorkingDirPath);
		}

		// The fixed default "./work" is resolved against the current directory, so a start in
		// /opt/app gives /opt/app/work.
		final Path defaultWorkingDirPath = Paths.get(loaderProperties.getDefaultWorkingDir()).toAbsolutePath().normalize();
		logger.debug("default working directory: " + defaultWorkingDirPath);
		LoaderContext.initDefaultWorkingDirPath(defaultWorkingDirPath);

		if (melmetraCommonUserApplicationDataPath != null) {
			// The relative default is appended to the common data path: a common path of
			// /data/common gives /data/common/./work, normalized to /data/common/work.
			final Path commonUserWorkingDirPath = Paths.get(melmetraCommonUserApplicationDataPath.toString(), loaderProperties.getDefaultWorkingDir()).toAbsolutePath().normalize();
			logger.debug("common user working directory: " + commonUserWorkingDirPath);
			LoaderContext.initCommonUserWorkingDirPath(commonUserWorkingDirPath);
		}

		// Unlike the common path, the user data path is used without a null check; a user path of
		// /data/user gives /data/user/work.
		final Path userWorkingDirPath = Paths.get(melmetraUserApplicationDataPath.toString(), loaderProperties.getDefaultWorkingDir()).toAbsolutePath().normalize();
		logger.debug("user working directory: " + userWorkingDirPath);
		LoaderContext.initUserWorkingDirPath(userWorkingDirPath);
	}

	/**
	 * Same four-step layout as initWorkingDirPaths with the default ./work/jre, e.g. a user data
	 * path of /data/user yields /data/user/work/jre.
	 */
	private void initJrePaths(final LoaderProperties loaderProperties, final Path melmetraCommonUserApplicationDataPath, final Path melmetraUserApplicationDataPath) {
		final String forcedJreDir = loaderProperties.getJreDir();
		if (forcedJreDir != null) {
			final Path forcedJreDirPath = Paths.get(forcedJreDir).toAbsolutePath().normalize();
			logger.debug("forced jre directory: " + forcedJreDirPath);
			LoaderContext.initForcedJreDirPath(forcedJreDirPath);
		}

		final Path defaultJreDirPath = Paths.get(loaderProperties.getDefaultJreDir()).toAbsolutePath().normalize();
		logger.debug("default jre directory: " + defaultJreDirPath);
		LoaderContext.initDefaultJreDirPath(defaultJreDirPath);

		if (melmetraCommonUserApplicationDataPath != null) {
			final Path commonUserJreDirPath = Paths.get(melmetraCommonUserApplicationDataPath.toString(), loaderProperties.getDefaultJreDir()).toAbsolutePath().normalize();
			logger.debug("common user jre directory: " + commonUserJreDirPath);
			LoaderContext.initCommonUserJreDirPath(commonUserJreDirPath);
		}

		final Path userJreDirPath = Paths.get(melmetraUserApplicationDataPath.toString(), loaderProperties.getDefaultJreDir()).toAbsolutePath().normalize();
		logger.debug("user jre directory: " + userJreDirPath);
		LoaderContext.initUserJreDirPath(userJreDirPath);
	}

	/**
	 * Same layout as initWorkingDirPaths with the default ./work/webrenderer, so a common path of
	 * /data/common yields /data/common/work/webrenderer.
	 */
	private void initWebrendererPaths(final LoaderProperties loaderProperties, final Path melmetraCommonUserApplicationDataPath, final Path melmetraUserApplicationDataPath) {
		final String forcedWebrendererDir = loaderProperties.getWebrendererDir();
		if (forcedWebrendererDir != null) {
			final Path forcedWebrendererDirPath = Paths.get(forcedWebrendererDir).toAbsolutePath().normalize();
			logger.debug("forced webrenderer directory: " + forcedWebrendererDirPath);
			LoaderContext.initForcedWebrendererDirPath(forcedWebrendererDirPath);
		}

		final Path defaultWebrendererDirPath = Paths.get(loaderProperties.getDefaultWebrendererDir()).toAbsolutePath().normalize();
		logger.debug("default webrenderer directory: " + defaultWebrendererDirPath);
		LoaderContext.initDefaultWebrendererDirPath(defaultWebrendererDirPath);

		if (melmetraCommonUserApplicationDataPath != null) {
			final Path commonUserWebrendererDirPath = Paths.get(melmetraCommonUserApplicationDataPath.toString(), loaderProperties.getDefaultWebrendererDir()).toAbsolutePath().normalize();
			logger.debug("common user webrenderer directory: " + commonUserWebrendererDirPath);
			LoaderContext.initCommonUserWebrendererDirPath(commonUserWebrendererDirPath);
		}

		final Path userWebrendererDirPath = Paths.get(melmetraUserApplicationDataPath.toString(), loaderProperties.getDefaultWebrendererDir()).toAbsolutePath().normalize();
		logger.debug("user webrenderer directory: " + userWebrendererDirPath);
		LoaderContext.initUserWebrendererDirPath(userWebrendererDirPath);
	}

	/**
	 * Same layout as initWorkingDirPaths with the default ./work/lib, e.g. a start in /opt/app
	 * gives a default lib path of /opt/app/work/lib.
	 */
	private void initLibPaths(final LoaderProperties loaderProperties, final Path melmetraCommonUserApplicationDataPath, final Path melmetraUserApplicationDataPath) {
		final String forcedLibDir = loaderProperties.getLibDir();
		if (forcedLibDir != null) {
			final Path forcedLibDirPath = Paths.get(forcedLibDir).toAbsolutePath().normalize();
			logger.debug("forced lib directory: " + forcedLibDirPath);
			LoaderContext.initForcedLibDirPath(forcedLibDirPath);
		}

		final Path defaultLibDirPath = Paths.get(loaderProperties.getDefaultLibDir()).toAbsolutePath().normalize();
		logger.debug("default lib directory: " + defaultLibDirPath);
		LoaderContext.initDefaultLibDirPath(defaultLibDirPath);

		if (melmetraCommonUserApplicationDataPath != null) {
			final Path commonUserLibDirPath = Paths.get(melmetraCommonUserApplicationDataPath.toString(), loaderProperties.getDefaultLibDir()).toAbsolutePath().normalize();
			logger.debug("common user lib directory: " + commonUserLibDirPath);
			LoaderContext.initCommonUserLibDirPath(commonUserLibDirPath);
		}

		final Path userLibDirPath = Paths.get(melmetraUserApplicationDataPath.toString(), loaderProperties.getDefaultLibDir()).toAbsolutePath().normalize();
		logger.debug("user lib directory: " + userLibDirPath);
		LoaderContext.initUserLibDirPath(userLibDirPath);
	}

	/**
	 * A single path with no forced, common-user or user variants; the configured value or
	 * ./work/ext is resolved against the current directory.
	 */
	private void initExtJarsDirPath(final LoaderProperties loaderProperties) {
		final Path extJarsDirPath = Paths.get(loaderProperties.getExtJarsDir()).toAbsolutePath().normalize();
		logger.debug("ext jars directory: " + extJarsDirPath);
		LoaderContext.initExtJarsDirPath(extJarsDirPath);
	}

	/**
	 * Like the ext jars path: the configured value or ./work/conf, resolved against the current
	 * directory only.
	 */
	private void initDefaultConfigDirPath(final LoaderProperties loaderProperties) {
		final Path defaultConfigDirPath = Paths.get(loaderProperties.getConfDir()).toAbsolutePath().normalize();
		logger.debug("default config directory: " + defaultConfigDirPath);
		LoaderContext.initDefaultConfigDirPath(defaultConfigDirPath);
	}

}
