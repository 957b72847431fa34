package com.melmetra.login.ui;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Local enum for all icons used in the login application.
 *
 */
public enum InxLoaderIcon {
    /**
     * Standard new object icon in 16x16 pixel.
     */
    NEW_16("neues_objekt_erstellen_16.png"),
    /**
     * Standard delete icon for use with trash-like buttons in 16x16 pixel.
     */
    DELETE_16("loeschen_16.png"),

    /**
     * Standard info icon in 32x32 pixel.
     */
    INFO_32("info_32.png"),

    /**
     * Standard question icon in 32x32 pixel.
     */
    QUESTION_32("info_dialog_32.png"),

    /**
     * Standard loading icon in 32x32 pixel.
     */

    LOADING_32("loading_32.gif"),

    /**
     * Standard error icon in 8x8 pixel.
     */
    ERROR_8("fehler_8.png"),

    /**
     * Standard error icon in 12x12 pixel.
     */
    ERROR_12("fehler_12.png"),

    /**
     * Standard error dialog icon in 32x32 pixel.
     */
    ERROR_32("error_32.png"),

    /**
     * Standard warning icon in 8x8 pixel.
     */
    WARNING_8("vorsicht_8.png"),

    /**
     * Standard warning icon in 12x12 pixel.
     */
    WARNING_12("vorsicht_12.png"),

    /**
     * Standard warning dialog icon in 32x32 pixel.
     */
    WARNING_32("warning_32.png"),

    /**
     * Plus icon for collapsible panels
     */
    COLLAPSED_PANEL_16("collapsed_panel_16.gif"),

    /**
     * Minus icon for collapsible panels
     */
    EXPANDED_PANEL_16("expanded_panel_16.gif"),

    /**
     * in 16x16 pixel
     */
    MELMETRA_16("melmetra_professional_16.png"),
    /**
     * in 24x24 pixel
     */
    MELMETRA_24("melmetra_professional_24.png"),
    /**
     * in 32x32 pixel
     */
    MELMETRA_32("melmetra_professional_32.png"),
    /**
     * in 48x48 pixel
     */
    MELMETRA_48("melmetra_professional_48.png"),
    /**
     * in 64x64 pixel
     */
    MELMETRA_64("melmetra_professional_64.png"),
    /**
     * in 128x128 pixel
     */
    MELMETRA_128("melmetra_professional_128.png"),

    /**
     * in 256x256 pixel
     */
    MELMETRA_256("melmetra_professional_256.png"),

    /**
     * in 512x512 pixel
     */
    MELMETRA_512("melmetra_professional_512.png");


    private final String filename;
    /**
     * Loaded lazily and cached for each constant; the check is not synchronized, so concurrent
     * first calls may each load the image.
     */
    private ImageIcon icon;
    /**
     * Base path to where all icons are stored.
     */
    private static final String ICON_PACKAGE = "com/melmetra/login/icons/";

    private InxLoaderIcon(String filename) {
        this.filename = filename;
    }

    public Icon getIcon() {
        loadIcon();
        return icon;
    }

    public Image getImage() {
        loadIcon();
        return icon.getImage();
    }

    /**
     * A missing resource fails with MissingIconException instead of returning null, so callers
     * never receive a null icon.
     */
    private void loadIcon() {
        if (icon == null) {
            Image image = ImageLoader.loadImage(ICON_PACKAGE + filename);
            if (image == null) {
                throw new MissingIconException(this);
            } else {
                icon = new ImageIcon(image);
            }
        }
    }

    private String getFilename() {
        return filename;
    }

    public static class MissingIconException extends RuntimeException {
        private final InxLoaderIcon icon;

        public MissingIconException(InxLoaderIcon icon) {
            this.icon = icon;
        }

        @Override
        public String getMessage() {
            // The message includes the constant name and file name to identify the missing
            // resource.
            return String.format("The icon %s [%s] was not found", icon.toString(), icon.getFilename());
        }
    }
}
