package com.melmetra.login.util;

import java.util.List;

/**
 * Display form of a stored server URL: its last path segment (the segment LoginSettingsComparator
 * sorts by), plus the rest of the URL where another stored URL has the same last segment.
 */
public class LoginDisplayUrlHelper {

    private LoginDisplayUrlHelper() {
    }

    /**
     * @return [0] the last path segment, [1] the URL before that segment when another of allUrls
     *         ends in the same segment, otherwise null
     */
    public static String[] getDisplayValue(final String serverUrl, final List<String> allUrls) {
        final String[] parts = split(serverUrl);
        for (String url : allUrls) {
            // A URL equal to serverUrl is skipped, so a duplicate of it in allUrls does not count
            // as another URL; segments compare exactly and case-sensitively.
            if (!url.equals(serverUrl) && split(url)[0].equals(parts[0])) {
                return parts;
            }
        }
        return new String[] { parts[0], null };
    }

    // "https://host/orgX/" gives { "orgX", "https://host" }, "https://host" gives { "host", "https:" }
    private static String[] split(final String url) {
        // Only one trailing slash is removed before the split.
        final String trimmed = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        final int index = trimmed.lastIndexOf('/');
        // Math.max covers input without a slash: "host" gives index -1, so rest is "" and the
        // segment is "host".
        String rest = trimmed.substring(0, Math.max(index, 0));
        // Strips every slash before the segment, so a double slash leaves none at the end of the
        // prefix.
        while (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return new String[] { trimmed.substring(index + 1), rest };
    }
}
