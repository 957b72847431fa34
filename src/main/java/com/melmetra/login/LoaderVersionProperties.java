package com.melmetra.login;

import com.melmetra.login.patch.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Uses /com/melmetra/login/version.properties to provide version information about the loader.
 */
public class LoaderVersionProperties {

	static final String PROPERTY_VERSION = "loader.version";

	protected static Properties props = new Properties();
	static {
		// The resource is read once at class load; a missing resource leaves props empty.
		try (InputStream is = LoaderVersionProperties.class.getResourceAsStream("/com/melmetra/login/version.properties")) {
			if (is != null) {
				props.load(is);
			}
		} catch (IOException x) {
			// ignored silently; a missing version fails when it is requested
		}
	}

	/**
	 * The loader version.
	 */
	public static String getVersionString() {
		return getProperty(PROPERTY_VERSION);
	}

	public static Version getVersion() {
		return new Version(getVersionString());
	}

	/**
	 * Replaces the whole property set, letting package code substitute versions without a
	 * resource.
	 */
	static void reinit(Properties props) {
		LoaderVersionProperties.props = props;
	}

	private static String getProperty(String key) {
		String prop = props.getProperty(key);
		if (prop == null || prop.trim().length() == 0) {
			// Unchecked, so getVersion and getVersionString fail at call time when the version is
			// absent or blank.
			throw new RuntimeException("Property not set");
		}
		// Returned untrimmed, unlike LoaderProperties, so surrounding spaces reach Version.
		return prop;
	}


	private LoaderVersionProperties() {
		// Utility class
	}

}
