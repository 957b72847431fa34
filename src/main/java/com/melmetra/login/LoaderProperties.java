/*
 * Reads loader settings from a loader.properties file in the current directory and answers typed
 * queries over them, each with a built-in default. The constructor loads the file once, skips it
 * in dev mode or when RuntimeInformation.isWebstart() is true, and keeps an empty set after a read
 * error. Most getters go through one of the two getProp helpers, which trim values and treat
 * missing or blank entries as absent. Booleans are parsed with Boolean.parseBoolean and the
 * repository order by ClientLoaderRepository. The directory getters come in pairs: an override
 * that may be null and a fixed default that ignores the file.
 */
package com.melmetra.login;

import com.melmetra.login.util.IOUtils;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoaderProperties {

	private static final Logger logger = LoggerFactory.getLogger(LoaderProperties.class);

	private static final String PROPERTIES_FILE = "loader.properties";

	private static final String LOADER_FORCE_CLIENT_IN_NEW_PROCESS_KEY = "loader.force.client.in.new.process";
	private static final String LOADER_FORCE_CLIENT_IN_NEW_PROCESS_DEFAULT_VALUE = "true";

	private static final String LOADER_FORCE_CLIENT_USE_PREFERRED_VERSION_KEY = "loader.force.client.use.preferred.version";
	private static final String LOADER_FORCE_CLIENT_USE_PREFERRED_VERSION_DEFAULT_VALUE = "false";

	private static final String LOADER_FORCE_CLIENT_DOWNLOAD_DEPS_KEY = "loader.force.client.download.dependencies";
	private static final String LOADER_FORCE_CLIENT_DOWNLOAD_DEPS_DEFAULT_VALUE = "false";

	private static final String LOADER_FORCE_CLIENT_VALIDATE_DEPS_KEY = "loader.force.client.validate.dependencies";
	private static final String LOADER_FORCE_CLIENT_VALIDATE_DEPS_DEFAULT_VALUE = "false";

	private static final String LOADER_STREAM_DEPENDENCIES_DOWNLOAD_KEY = "loader.stream.dependencies.download";
	private static final String LOADER_STREAM_DEPENDENCIES_DOWNLOAD_DEFAULT_VALUE = "false";

	private static final String LOADER_VALIDATE_DOWNLOADED_DEPS_KEY = "loader.validate.downloaded.dependencies";
	private static final String LOADER_VALIDATE_DOWNLOADED_DEPS_DEFAULT_VALUE = "true";

	private static final String LOADER_DISABLE_DEPENDENCIES_DOWNLOAD_KEY = "loader.disable.dependencies.download";
	private static final String LOADER_DISABLE_DEPENDENCIES_DOWNLOAD_DEFAULT_VALUE = "false";

	private static final String LOADER_REPOSITORY_DIR_ORDER_KEY = "loader.repository.directory.order";
	/**
	 * Built with ClientLoaderRepository.toString so getRepositoryOrder can hand it to
	 * toRepositoryList when no order is configured.
	 */
	private static final String LOADER_REPOSITORY_DIR_ORDER_DEFAULT_VALUE =
			ClientLoaderRepository.toString(new ArrayList<>(Arrays.asList(
					ClientLoaderRepository.USER_APPDATA,
					ClientLoaderRepository.COMMON_APPDATA,
					ClientLoaderRepository.INSTALLATION_DIR)));

	private static final String LOADER_USE_JAVA_TMP_FALLBACK_KEY = "loader.use.java.tmp.fallback";
	private static final String LOADER_USE_JAVA_TMP_FALLBACK_DEFAULT_VALUE = "true";

	private static final String CLIENT_WORKING_DIR_KEY = "loader.client.working.directory";
	/**
	 * Used only through getDefaultWorkingDir; getWorkingDir passes null rather than this value as
	 * its fallback, so an unset key means no forced path.
	 */
	private static final String CLIENT_WORKING_DIR_DEFAULT_VALUE = "./work";

	private static final String CLIENT_JRE_DIR_KEY = "loader.client.jre.directory";
	private static final String CLIENT_JRE_DIR_DEFAULT_VALUE = "./work/jre";

	private static final String CLIENT_WEBRENDERER_DIR_KEY = "loader.client.webrenderer.directory";
	private static final String CLIENT_WEBRENDERER_DIR_DEFAULT_VALUE = "./work/webrenderer";

	private static final String CLIENT_LIB_DIR_KEY = "loader.client.lib.directory";
	private static final String CLIENT_LIB_DIR_DEFAULT_VALUE = "./work/lib";

	private static final String CLIENT_EXT_DIR_KEY = "loader.client.ext.directory";
	private static final String CLIENT_EXT_DIR_DEFAULT_VALUE = "./work/ext";

	private static final String CLIENT_CONF_DIR_KEY = "loader.client.conf.directory";
	private static final String CLIENT_CONF_DIR_DEFAULT_VALUE = "./work/conf";

	private static final String LOADER_PROXY_CONFIG_CONNECT_TIMEOUT = "loader.proxy.config.connectTimeout";
	private static final int LOADER_PROXY_CONFIG_CONNECT_TIMEOUT_DEFAULT_VALUE = 5000;

	private static final String LOADER_PROXY_CONFIG_READ_TIMEOUT = "loader.proxy.config.readTimeout";
	private static final int LOADER_PROXY_CONFIG_READ_TIMEOUT_DEFAULT_VALUE = 30000;

	private static final String LOADER_START_PROCESS_TIMEOUT_SECONDS = "loader.start.process.timeout.seconds";
	private static final int LOADER_START_PROCESS_TIMEOUT_SECONDS_DEFAULT_VALUE = 60;

	/**
	 * Never null after construction; when the file was not read it is empty and every lookup
	 * returns its default.
	 */
	private final Properties props;

	public LoaderProperties() {
		Properties props = new Properties();
		// Relies on LoaderContext's dev-mode flag having been set before construction.
		if(!LoaderContext.isDevMode() && !RuntimeInformation.isWebstart()) {
			try {
				props = IOUtils.loadProperties(Paths.get(PROPERTIES_FILE));
			} catch (IOException x) {
				// The failure is only logged; construction continues with the empty set.
				logger.warn("Error loading loader properties.", x);
			}
		}

		this.props = props;
	}

	/**
	 * Missing or whitespace-only values yield defaultValue; otherwise the trimmed text is
	 * returned, e.g. "  ./custom  " becomes "./custom".
	 */
	private String getProp(final String key, final String defaultValue) {
		final String property = props.getProperty(key);
		if (property == null || property.trim().length() == 0) {
			return defaultValue;
		}

		return property.trim();
	}

	/**
	 * " 7000 " yields 7000; "7s" or "99999999999" throw NumberFormatException and yield the
	 * default; "-1" is accepted as is.
	 */
	private int getProp(final String key, final int defaultValue) {
		final String property = props.getProperty(key);
		if (property == null || property.trim().length() == 0) {
			return defaultValue;
		}

		try {
			return Integer.valueOf(property.trim());
		} catch(NumberFormatException x) {
			return defaultValue;
		}
	}

	/**
	 * parseBoolean is true only for "true" in any case, so a value like "yes" gives false even for
	 * flags whose default is true.
	 */
	public boolean isForceClientInNewProcess() {
		return Boolean.parseBoolean(getProp(LOADER_FORCE_CLIENT_IN_NEW_PROCESS_KEY, LOADER_FORCE_CLIENT_IN_NEW_PROCESS_DEFAULT_VALUE));
	}

	public boolean isForceClientUsePreferredVersion() {
		return Boolean.parseBoolean(getProp(LOADER_FORCE_CLIENT_USE_PREFERRED_VERSION_KEY, LOADER_FORCE_CLIENT_USE_PREFERRED_VERSION_DEFAULT_VALUE));
	}

	public boolean isForceClientDownloadDependencies() {
		return Boolean.parseBoolean(getProp(LOADER_FORCE_CLIENT_DOWNLOAD_DEPS_KEY, LOADER_FORCE_CLIENT_DOWNLOAD_DEPS_DEFAULT_VALUE));
	}

	public boolean isForceClientValidateDependencies() {
		return Boolean.parseBoolean(getProp(LOADER_FORCE_CLIENT_VALIDATE_DEPS_KEY, LOADER_FORCE_CLIENT_VALIDATE_DEPS_DEFAULT_VALUE));
	}

	public boolean isStreamDependenciesDownload() {
		return Boolean.parseBoolean(getProp(LOADER_STREAM_DEPENDENCIES_DOWNLOAD_KEY, LOADER_STREAM_DEPENDENCIES_DOWNLOAD_DEFAULT_VALUE));
	}

	public boolean isValidateDownloadedDependencies() {
		return Boolean.parseBoolean(getProp(LOADER_VALIDATE_DOWNLOADED_DEPS_KEY, LOADER_VALIDATE_DOWNLOADED_DEPS_DEFAULT_VALUE));
	}

	public boolean isDisableDependenciesDownload() {
		return Boolean.parseBoolean(getProp(LOADER_DISABLE_DEPENDENCIES_DOWNLOAD_KEY, LOADER_DISABLE_DEPENDENCIES_DOWNLOAD_DEFAULT_VALUE));
	}

	public List<ClientLoaderRepository> getRepositoryOrder() {
		final String repositoryOrderString = getProp(LOADER_REPOSITORY_DIR_ORDER_KEY, LOADER_REPOSITORY_DIR_ORDER_DEFAULT_VALUE);
		return ClientLoaderRepository.toRepositoryList(repositoryOrderString);
	}

	public boolean isUseJavaTmpFallback() {
		return Boolean.parseBoolean(getProp(LOADER_USE_JAVA_TMP_FALLBACK_KEY, LOADER_USE_JAVA_TMP_FALLBACK_DEFAULT_VALUE));
	}

	/**
	 * Null when the key is missing or blank; callers treat null as no forced directory.
	 */
	public String getWorkingDir() {
		return getProp(CLIENT_WORKING_DIR_KEY, null);
	}

	public String getDefaultWorkingDir() {
		return CLIENT_WORKING_DIR_DEFAULT_VALUE;
	}

	public String getJreDir() {
		return getProp(CLIENT_JRE_DIR_KEY, null);
	}

	public String getDefaultJreDir() {
		return CLIENT_JRE_DIR_DEFAULT_VALUE;
	}

	public String getWebrendererDir() {
		return getProp(CLIENT_WEBRENDERER_DIR_KEY, null);
	}

	public String getDefaultWebrendererDir() {
		return CLIENT_WEBRENDERER_DIR_DEFAULT_VALUE;
	}

	public String getLibDir() {
		return getProp(CLIENT_LIB_DIR_KEY, null);
	}

	public String getDefaultLibDir() {
		return CLIENT_LIB_DIR_DEFAULT_VALUE;
	}

	/**
	 * Unlike the working, JRE, webrenderer and lib directories, a configured value here replaces
	 * the default directly instead of being kept as a separate forced path.
	 */
	public String getExtJarsDir() {
		return getProp(CLIENT_EXT_DIR_KEY, CLIENT_EXT_DIR_DEFAULT_VALUE);
	}

	public String getConfDir() {
		return getProp(CLIENT_CONF_DIR_KEY, CLIENT_CONF_DIR_DEFAULT_VALUE);
	}

	/**
	 * Falls back to 5000 when the key is missing, blank or not a valid int; the read timeout below
	 * uses 30000 and the start-process timeout 60.
	 */
	public int getProxyConfigConnectTimeout() {
		return getProp(LOADER_PROXY_CONFIG_CONNECT_TIMEOUT, LOADER_PROXY_CONFIG_CONNECT_TIMEOUT_DEFAULT_VALUE);
	}

	public int getProxyConfigReadTimeout() {
		return getProp(LOADER_PROXY_CONFIG_READ_TIMEOUT, LOADER_PROXY_CONFIG_READ_TIMEOUT_DEFAULT_VALUE);
	}

	public int getStartProcessTimeoutSeconds() {
		return getProp(LOADER_START_PROCESS_TIMEOUT_SECONDS, LOADER_START_PROCESS_TIMEOUT_SECONDS_DEFAULT_VALUE);
	}

}
