package com.melmetra.login.util;

public class MelmetraFormatUtils {

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    private MelmetraFormatUtils() {
    }

    /**
     * Human-readable size with 1024 steps, e.g. 512 gives "512 B" and 1572864 gives "1.5 MB"
     * (decimal mark of the default locale).
     */
    public static String formatSize(final long bytes) {
        double size = bytes;
        int unit = 0;
        // TB is the largest unit, so bigger sizes stay in TB, e.g. 2048 TB shows as "2048.0 TB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Plain bytes print as the exact integer; negative input always stays in bytes.
        return unit == 0 ? bytes + " B" : String.format("%.1f %s", size, UNITS[unit]);
    }
}
