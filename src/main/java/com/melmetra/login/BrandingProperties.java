package com.melmetra.login;

import com.melmetra.login.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Diese Klasse lädt die Properties aus der branding.properties Datei und stellt diese per Getter bereit.
 */
public class BrandingProperties {
	
	static final String PROPERTY_COPYRIGHT = "copyright";
	static final String PROPERTY_TITLE_NAME = "title.name";
	static final String PROPERTY_APPLICATION_DISPLAY_NAME = "application.display.name";
	static final String PROPERTY_APPLICATION_NAME = "application.name";

	/** {@link Properties} auf die Branding-Datei. */
	protected static Properties props = new Properties();

	static {
		/** Lädt die Branding-Datei aus dem Klassenpfad */
		// The stream is closed after loading; a missing resource leaves props empty.
		try (InputStream is = BrandingProperties.class.getResourceAsStream("/com/melmetra/login/branding.properties")) {
			// An IOException is swallowed, leaving props empty so every getter later throws
			// "Property not set" instead of failing at class load.
			if (is != null) {
				props.load(is);
			}
		} catch (IOException x) {
			// no valid props file
		}
	}

	/**
	 * Gibt Anwendungsname zurück.
	 * 
	 * @return Anwendungsname.
	 * @throws RuntimeException
	 *             Fehler, wenn die Property nicht gesetzt ist.
	 */
	public static String getApplicationName() {
		// Throws RuntimeException when the key is missing or blank, so callers get no fallback
		// name.
		return getProperty(PROPERTY_APPLICATION_NAME);
	}

	/**
	 * Gibt Anzeigename der Anwendung zurück.
	 * 
	 * @return Anzeigename der Anwendung.
	 * @throws RuntimeException
	 *             Fehler, wenn die Property nicht gesetzt ist.
	 */
	public static String getApplicationDisplayName() {
		return getProperty(PROPERTY_APPLICATION_DISPLAY_NAME);
	}

	/**
	 * Gibt Titelname zurück.
	 * 
	 * @return Titelname.
	 * @throws RuntimeException
	 *             Fehler, wenn die Property nicht gesetzt ist.
	 */
	public static String getTitleName() {
		return getProperty(PROPERTY_TITLE_NAME);
	}

	/**
	 * Gibt Copyright zurück.
	 * 
	 * @return Copyright.
	 * @throws RuntimeException
	 *             Fehler, wenn die Property nicht gesetzt ist.
	 */
	public static String getCopyright() {
		return getProperty(PROPERTY_COPYRIGHT);
	}

	/**
	 * Setzt die Properties neu.
	 * 
	 * @param props
	 *            neue Properties.
	 */
	static void reinit(Properties props) {
		// Replaces the whole table, so keys absent from the new Properties become unset even if
		// the branding file defined them; package-private so only this package can swap it.
		BrandingProperties.props = props;
	}

	/**
	 * Gibt Property anhand des Keys aus.
	 * 
	 * @param key
	 *            Key der Property
	 * @return Property als String.
	 * @throws RuntimeException
	 *             Fehler, wenn die Property nicht gesetzt ist.
	 */
	private static String getProperty(String key) {
		String prop = props.getProperty(key);

		// A value that is null, or that trimNoVoid maps to null, counts as unset; the untrimmed
		// original is still what gets returned.
		if (StringUtils.trimNoVoid(prop) == null) {
			throw new RuntimeException("Property not set");
		}

		return prop;
	}

	/**
	 * Verbotener Konstruktoraufruf.
	 */
	private BrandingProperties() {
		// never called
	}

}
