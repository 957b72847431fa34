package com.melmetra.login.ui;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static utility class with methods to load images from the class loader that was used
 * to load ImageLoader.
 */
public class ImageLoader {

	/** The logger. */
	private static final Logger logger =
		LoggerFactory.getLogger("com.melmetra.common.client.ImageLoader");

	/**
	 * The class loader used to load resources by this image loader.
	 * <br>
	 * By default this is initialized to the class loader of the ImageLoader
	 * class or the system class loader if ImageLoader was loaded as a system
	 * class.
	 *
	 */
	private static ClassLoader classLoader;
	static {
		// A null class loader means the bootstrap loader, which cannot be used to look up
		// resources here.
		classLoader = ImageLoader.class.getClassLoader();
		if (classLoader == null){
			classLoader = ClassLoader.getSystemClassLoader();
		}
	}

	/**
	 * Sets the classloader to use for this image loader.
	 * <br>
	 * Please call this method immediately after start-up of the application
	 * if the default behavior of the image loader is not suitable.
	 *
	 * @param classLoader the classLoader to set
	 */
	public static void setClassLoader(ClassLoader classLoader) {
		// Affects all later loads; images already loaded are unaffected.
		ImageLoader.classLoader = classLoader;
	}

	/**
	 * Loads the icon with the specific name.
	 *
	 * @param name the name to load
	 * @return the icon
	 */
	public static final ImageIcon loadImageIcon(String name)
	{
		// The name is resolved by the class loader, so it is a resource path without a leading
		// slash.
		java.net.URL resource = classLoader.getResource(name);
		if (resource == null)
		{
			// A missing image is logged with a stack trace and returns null, so callers must
			// handle null.
			Exception x = new IOException("image not found: "+name);
			logger.warn(x.getMessage(), x);
			return null;
		}
		return new ImageIcon(resource);
	}

	/**
	 * Loads the image with the specific name.
	 *
	 * @param name the name to load
	 * @return the image
	 */
	public static final Image loadImage(String name)
	{
		ImageIcon icon = loadImageIcon(name);
		if (icon == null)
		{
			return null;
		}
		return icon.getImage();
	}
}
