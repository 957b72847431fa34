package com.melmetra.login.process.arguments;

import java.util.Locale;

/**
 * Locale to argument string and back: "de_DE" form as Locale.toString gives it, "" for no locale.
 */
public class LocaleUtils
{
    private LocaleUtils()
    {
    }

    public static String toString(final Locale locale)
    {
        return locale != null ? locale.toString() : "";
    }

    /**
     * The empty string maps back to null, mirroring toString.
     */
    public static Locale toLocale(final String localeString)
    {
        if ("".equals(localeString))
        {
            return null;
        }
        // A limit of 3 keeps further underscores in the variant: "ja_JP_JP_x" gives the variant
        // "JP_x".
        final String[] parts = localeString.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }
}
