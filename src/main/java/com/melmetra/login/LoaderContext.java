package com.melmetra.login;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.ui.dialog.TaskService;
import com.melmetra.login.util.PathUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The loader context contains all information gathered from the parameters, the configuration files and the installation directory
 * of the client loader. The information is sorted by group and can be accessed at runtime.
 */
public class LoaderContext {

	/**
	 * Set once through initLoginFrame; null until the login frame has been created.
	 */
	private static LoginFrame loginFrame;
	/**
	 * Manages execution of running tasks.
	 */
	private static TaskService taskService;
	/**
	 * path to installation directory of the client loader
	 */
	private static Path installationDirPath;
	/**
	 * path to the common application data directory
	 */
	private static Path commonUserApplicationDataDirPath;
	/**
	 * path to the user application data directory
	 */
	private static Path userApplicationDataDirPath;
	/**
	 * directory to force the loader to use a specific working directory
	 */
	private static Path forcedWorkingDirPath;
	/**
	 * path to default working directory where the downloaded dependencies are stored
	 */
	private static Path defaultWorkingDirPath;
	/**
	 * path to user specific working directory where the downloaded dependencies are stored
	 */
	private static Path userWorkingDirPath;
	/**
	 * path to common user specific working directory where the downloaded dependencies are stored
	 */
	private static Path commonUserWorkingDirPath;
	/**
	 * directory to force the loader to use a specific library directory
	 */
	private static Path forcedLibDirPath;
	/**
	 * path to directory which contains the dependencies and are shipped with the client loader
	 */
	private static Path defaultLibDirPath;
	/**
	 * path to user specific library directory containing dependencies
	 */
	private static Path userLibDirPath;
	/**
	 * path to common user specific library directory containing dependencies
	 */
	private static Path commonUserLibDirPath;
	/**
	 * directory to force the loader to use a specific jre library directory
	 */
	private static Path forcedJreDirPath;
	/**
	 * path to directory which contains the jre dependencies and are shipped with the client loader
	 */
	private static Path defaultJreDirPath;
	/**
	 * path to user specific jre library directory containing jre dependencies
	 */
	private static Path userJreDirPath;
	/**
	 * path to common user specific jre library directory containing jre dependencies
	 */
	private static Path commonUserJreDirPath;
	/**
	 * directory to force the loader to use a specific webrenderer library directory
	 */
	private static Path forcedWebrendererDirPath;
	/**
	 * path to directory which contains the webrenderer dependencies and are shipped with the client loader
	 */
	private static Path defaultWebrendererDirPath;
	/**
	 * path to user specific webrenderer library directory containing webrenderer dependencies
	 */
	private static Path userWebrendererDirPath;
	/**
	 * path to common user specific webrenderer library directory containing webrenderer dependencies
	 */
	private static Path commonUserWebrendererDirPath;
	/**
	 * path to directory containing external jars
	 */
	private static Path extJarsDirPath;
	/**
	 * path to default configuration directory
	 */
	private static Path defaultConfigDirPath;
	/**
	 * connect time out for proxy configurations
	 */
	private static int proxyConfigConnectTimeout;
	/**
	 * read time out for proxy configurations
	 */
	private static int proxyConfigReadTimeout;
	/**
	 * time out in seconds for process start
	 */
	private static int startProcessTimeoutSeconds;
	/**
	 * flag to force the client to be started in a new process
	 */
	private static boolean forceStartClientInNewProcess;
	/**
	 * flag to override the setting of the preferences
	 */
	private static boolean forceClientUsePreferredVersion;
	/**
	 * flag to override the setting of the preferences
	 */
	private static boolean forceClientDownloadDependencies;
	/**
	 * flag to override the setting of the preferences
	 */
	private static boolean forceClientValidateDependencies;
	/**
	 * Flag to enable streaming downloads of all dependencies.
	 */
	private static boolean streamDependenciesDownload;
	/**
	 * Flag to validate downloaded dependencies.
	 */
	private static boolean validateDownloadedDependencies;
	/**
	 * Flag to disable downloads of all dependencies.
	 */
	private static boolean disableDependenciesDownload;
	/**
	 * Liste von Repositories
	 */
	private static List<ClientLoaderRepository> repositoryDirectoryOrder;
	/**
	 * option to use the 'java tmp' fallback path
	 */
	private static boolean useJavaTmpFallback;
	/**
	 * property to enable the development mode of the client loader
	 */
	private static boolean devMode;

	/**
	 * Single assignment: a second call throws, even when the same frame is passed again.
	 */
	public static void initLoginFrame(final LoginFrame loginFrame) throws IllegalStateException {
		if (LoaderContext.loginFrame != null) {
			throw new IllegalStateException("login frame already initialized!");
		}
		LoaderContext.loginFrame = loginFrame;
	}

	/**
	 * Single assignment, like initLoginFrame; a second call throws IllegalStateException.
	 */
	public static void initTaskService(final TaskService taskService) throws IllegalStateException {
		if (LoaderContext.taskService != null) {
			throw new IllegalStateException("task service already initialized!");
		}
		LoaderContext.taskService = taskService;
	}

	/**
	 * These init methods just overwrite the value, may be called repeatedly and accept null; the
	 * getters below treat null paths as absent.
	 */
	public static void initInstallationDirPath(final Path installationDirPath) {
		LoaderContext.installationDirPath = installationDirPath;
	}

	public static void initCommonUserApplicationDataDirPath(final Path commonUserApplicationDataDirPath) {
		LoaderContext.commonUserApplicationDataDirPath = commonUserApplicationDataDirPath;
	}

	public static void initUserApplicationDataDirPath(final Path appDataDirPath) {
		LoaderContext.userApplicationDataDirPath = appDataDirPath;
	}

	public static void initForcedWorkingDirPath(final Path forcedWorkingDirPath) {
		LoaderContext.forcedWorkingDirPath = forcedWorkingDirPath;
	}

	public static void initDefaultWorkingDirPath(final Path defaultWorkingDirPath) {
		LoaderContext.defaultWorkingDirPath = defaultWorkingDirPath;
	}

	public static void initUserWorkingDirPath(final Path userWorkingDirPath) {
		LoaderContext.userWorkingDirPath = userWorkingDirPath;
	}

	public static void initCommonUserWorkingDirPath(final Path commonUserWorkingDirPath) {
		LoaderContext.commonUserWorkingDirPath = commonUserWorkingDirPath;
	}

	public static void initForcedLibDirPath(final Path forcedLibDirPath) {
		LoaderContext.forcedLibDirPath = forcedLibDirPath;
	}

	public static void initDefaultLibDirPath(final Path defaultLibDirPath) {
		LoaderContext.defaultLibDirPath = defaultLibDirPath;
	}

	public static void initUserLibDirPath(final Path userLibDirPath) {
		LoaderContext.userLibDirPath = userLibDirPath;
	}

	public static void initCommonUserLibDirPath(final Path commonUserLibDirPath) {
		LoaderContext.commonUserLibDirPath = commonUserLibDirPath;
	}

	public static void initForcedJreDirPath(final Path forcedJreDirPath) {
		LoaderContext.forcedJreDirPath = forcedJreDirPath;
	}

	public static void initDefaultJreDirPath(final Path defaultJreDirPath) {
		LoaderContext.defaultJreDirPath = defaultJreDirPath;
	}

	public static void initUserJreDirPath(final Path userJreDirPath) {
		LoaderContext.userJreDirPath = userJreDirPath;
	}

	public static void initCommonUserJreDirPath(final Path commonUserJreDirPath) {
		LoaderContext.commonUserJreDirPath = commonUserJreDirPath;
	}

	public static void initForcedWebrendererDirPath(final Path forcedWebrendererDirPath) {
		LoaderContext.forcedWebrendererDirPath = forcedWebrendererDirPath;
	}

	public static void initDefaultWebrendererDirPath(final Path defaultWebrendererDirPath) {
		LoaderContext.defaultWebrendererDirPath = defaultWebrendererDirPath;
	}

	public static void initUserWebrendererDirPath(final Path userWebrendererDirPath) {
		LoaderContext.userWebrendererDirPath = userWebrendererDirPath;
	}

	public static void initCommonUserWebrendererDirPath(final Path commonUserWebrendererDirPath) {
		LoaderContext.commonUserWebrendererDirPath = commonUserWebrendererDirPath;
	}

	public static void initExtJarsDirPath(final Path extJarsDirPath) {
		LoaderContext.extJarsDirPath = extJarsDirPath;
	}

	public static void initDefaultConfigDirPath(final Path defaultConfigDirPath) {
		LoaderContext.defaultConfigDirPath = defaultConfigDirPath;
	}

	/**
	 * The int settings default to 0 until set; the two proxy timeouts are stored without any unit
	 * or range check.
	 */
	public static void initProxyConfigConnectTimeout(final int proxyConfigConnectTimeout) {
		LoaderContext.proxyConfigConnectTimeout = proxyConfigConnectTimeout;
	}

	public static void initProxyConfigReadTimeout(final int proxyConfigReadTimeout) {
		LoaderContext.proxyConfigReadTimeout = proxyConfigReadTimeout;
	}

	/**
	 * Stored as given; zero or negative values are not rejected here.
	 */
	public static void initStartProcessTimeoutSeconds(final int startProcessTimeoutSeconds) {
		LoaderContext.startProcessTimeoutSeconds = startProcessTimeoutSeconds;
	}

	public static void initForceStartClientInNewProcess(final boolean forceStartClientInNewProcess) {
		LoaderContext.forceStartClientInNewProcess = forceStartClientInNewProcess;
	}

	public static void initForceClientUsePreferredVersion(final boolean forceClientUsePreferredVersion) {
		LoaderContext.forceClientUsePreferredVersion = forceClientUsePreferredVersion;
	}

	public static void initForceClientDownloadDependencies(final boolean forceClientDownloadDependencies) {
		LoaderContext.forceClientDownloadDependencies = forceClientDownloadDependencies;
	}

	public static void initForceClientValidateDependencies(final boolean forceClientValidateDependencies) {
		LoaderContext.forceClientValidateDependencies = forceClientValidateDependencies;
	}

	public static void initStreamDependenciesDownload(boolean streamDependenciesDownload) {
		LoaderContext.streamDependenciesDownload = streamDependenciesDownload;
	}

	public static void initValidateDownloadedDependencies(boolean validateDownloadedDependencies) {
		LoaderContext.validateDownloadedDependencies = validateDownloadedDependencies;
	}

	public static void initDisableDependenciesDownload(boolean disableDependenciesDownload) {
		LoaderContext.disableDependenciesDownload = disableDependenciesDownload;
	}

	/**
	 * Must be set before any of the get*DirPaths methods run; they iterate this list, and a null
	 * value throws NullPointerException there.
	 */
	public static void initRepositoryDirectoryOrder(List<ClientLoaderRepository> repositoryDirectoryOrder) {
		LoaderContext.repositoryDirectoryOrder = repositoryDirectoryOrder;
	}

	public static void initUseJavaTmpFallback(final boolean useJavaTmpFallback) {
		LoaderContext.useJavaTmpFallback = useJavaTmpFallback;
	}

	public static void initDevMode(final boolean devMode) {
		LoaderContext.devMode = devMode;
	}

	public static LoginFrame getLoginFrame() {
		return LoaderContext.loginFrame;
	}

	public static TaskService getTaskService() {
		return LoaderContext.taskService;
	}

	public static Path getInstallationDirPath() {
		return LoaderContext.installationDirPath;
	}

	public static Path getCommonUserApplicationDataDirPath() {
		return LoaderContext.commonUserApplicationDataDirPath;
	}

	public static Path getUserApplicationDataDirPath() {
		return LoaderContext.userApplicationDataDirPath;
	}

	/**
	 * Order is the lookup priority: forced directory first, then repositories in configured order,
	 * then the user directory as a fallback. Null entries are skipped and duplicates removed.
	 */
	public static Path[] getWorkingDirPaths() {
		final List<Path> dirPaths = new ArrayList<Path>();

		/** first of all: check if forced working directory exist */
		if (forcedWorkingDirPath != null) {
			dirPaths.add(forcedWorkingDirPath);
		}
		/** second by priority: check if enforced repository directory order exists */
		for (ClientLoaderRepository repository : repositoryDirectoryOrder) {

			switch (repository) {
			case COMMON_APPDATA:
				/**
				 * COMMON USER SPECIFIC WORKING DIR
				 */
				if (commonUserWorkingDirPath != null) {
					dirPaths.add(commonUserWorkingDirPath);
				}
				break;
			case USER_APPDATA:
				/**
				 * USER SPECIFIC WORKING DIR
				 */
				if (userWorkingDirPath != null) {
					dirPaths.add(userWorkingDirPath);
				}
				break;
			case INSTALLATION_DIR:
				/**
				 * INSTALLATION DIR
				 */
				if (defaultWorkingDirPath != null) {
					dirPaths.add(defaultWorkingDirPath);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * USER SPECIFIC WORKING DIR (added as last resort)
		 */
		if (!repositoryDirectoryOrder.contains(ClientLoaderRepository.USER_APPDATA) && userWorkingDirPath != null) {
			dirPaths.add(userWorkingDirPath);
		}

		// Two sources may point at the same directory, for example when the user and common paths
		// coincide, so duplicates are removed.
		return PathUtils.toNoDuplicatePaths(dirPaths.toArray(new Path[dirPaths.size()]));
	}

	/**
	 * Same priority as getWorkingDirPaths but with no user fallback; an order list without
	 * USER_APPDATA never yields userLibDirPath.
	 */
	public static Path[] getLibDirPaths() {
		List<Path> dirPaths = new ArrayList<Path>();

		/** first of all: check if forced lib directory exist */
		if (forcedLibDirPath != null) {
			dirPaths.add(forcedLibDirPath);
		}
		/** second by priority: check if enforced repository directory order exists */
		for (ClientLoaderRepository repository : repositoryDirectoryOrder) {
			switch (repository) {
			case COMMON_APPDATA:
				/**
				 * COMMON USER SPECIFIC LIB DIR
				 */
				if (commonUserLibDirPath != null) {
					dirPaths.add(commonUserLibDirPath);
				}
				break;
			case USER_APPDATA:
				/**
				 * USER SPECIFIC LIB DIR
				 */
				if (userLibDirPath != null) {
					dirPaths.add(userLibDirPath);
				}
				break;
			case INSTALLATION_DIR:
				/**
				 * INSTALLATION DIR
				 */
				if (defaultLibDirPath != null) {
					dirPaths.add(defaultLibDirPath);
				}
				break;

			default:
				break;
			}
		}

		return PathUtils.toNoDuplicatePaths(dirPaths.toArray(new Path[dirPaths.size()]));
	}

	/**
	 * Forced JRE directory first, then the configured repository order; no fallback, and nulls
	 * skipped.
	 */
	public static Path[] getJreDirPaths() {
		List<Path> dirPaths = new ArrayList<Path>();

		if (forcedJreDirPath != null) {
			dirPaths.add(forcedJreDirPath);
		}
		/** second by priority: check if enforced repository directory order exists */
		for (ClientLoaderRepository repository : repositoryDirectoryOrder) {
			switch (repository) {
			case COMMON_APPDATA:
				/**
				 * COMMON USER SPECIFIC JRE DIR
				 */
				if (commonUserJreDirPath != null) {
					dirPaths.add(commonUserJreDirPath);
				}
				break;
			case USER_APPDATA:
				/**
				 * USER SPECIFIC JRE DIR
				 */
				if (userJreDirPath != null) {
					dirPaths.add(userJreDirPath);
				}
				break;
			case INSTALLATION_DIR:
				/**
				 * INSTALLATION DIR
				 */
				if (defaultJreDirPath != null) {
					dirPaths.add(defaultJreDirPath);
				}
				break;

			default:
				break;
			}
		}

		return PathUtils.toNoDuplicatePaths(dirPaths.toArray(new Path[dirPaths.size()]));
	}

	/**
	 * Same rule as getJreDirPaths for the webrenderer directories.
	 */
	public static Path[] getWebrendererDirPaths() {
		List<Path> dirPaths = new ArrayList<Path>();

		/** first of all: check if forced webrenderer directory exist */
		if (forcedWebrendererDirPath != null) {
			dirPaths.add(forcedWebrendererDirPath);
		}
		/** second by priority: check if enforced repository directory order exists */
		for (ClientLoaderRepository repository : repositoryDirectoryOrder) {
			switch (repository) {
			case COMMON_APPDATA:
				/**
				 * COMMON USER SPECIFIC WEBRENDERER DIR
				 */
				if (commonUserWebrendererDirPath != null) {
					dirPaths.add(commonUserWebrendererDirPath);
				}
				break;
			case USER_APPDATA:
				/**
				 * USER SPECIFIC WEBRENDERER DIR
				 */
				if (userWebrendererDirPath != null) {
					dirPaths.add(userWebrendererDirPath);
				}
				break;
			case INSTALLATION_DIR:
				/**
				 * INSTALLATION DIR
				 */
				if (defaultWebrendererDirPath != null) {
					dirPaths.add(defaultWebrendererDirPath);
				}
				break;

			default:
				break;
			}
		}

		return PathUtils.toNoDuplicatePaths(dirPaths.toArray(new Path[dirPaths.size()]));
	}

	public static Path getExtJarsDirPath() {
		return LoaderContext.extJarsDirPath;
	}

	public static Path getDefaultConfigDirPath() {
		return LoaderContext.defaultConfigDirPath;
	}

	public static int getProxyConfigConnectTimeout() {
		return LoaderContext.proxyConfigConnectTimeout;
	}

	public static int getProxyConfigReadTimeout() {
		return LoaderContext.proxyConfigReadTimeout;
	}

	public static int getStartProcessTimeoutSeconds() {
		return LoaderContext.startProcessTimeoutSeconds;
	}

	/**
	 * All flags default to false until their init method is called.
	 */
	public static boolean isForceStartClientInNewProcess() {
		return LoaderContext.forceStartClientInNewProcess;
	}

	public static boolean isForceClientUsePreferredVersion() {
		return LoaderContext.forceClientUsePreferredVersion;
	}

	public static boolean isForceClientDownloadDependencies() {
		return LoaderContext.forceClientDownloadDependencies;
	}

	public static boolean isForceClientValidateDependencies() {
		return LoaderContext.forceClientValidateDependencies;
	}

	public static boolean isStreamDependenciesDownload() {
		return streamDependenciesDownload;
	}

	public static boolean isValidateDownloadedDependencies() {
		return validateDownloadedDependencies;
	}

	public static boolean isDisableDependenciesDownload() {
		return disableDependenciesDownload;
	}

	public static boolean isUseJavaTmpFallback() {
		return LoaderContext.useJavaTmpFallback;
	}

	public static boolean isDevMode() {
		return LoaderContext.devMode;
	}

}
