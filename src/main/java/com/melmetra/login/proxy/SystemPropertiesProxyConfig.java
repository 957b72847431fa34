/*
 * Builds a ProxyConfig from the http.* or https.* system properties that match the URL's scheme.
 * isSetForUrl is the guard: it is true only when the scheme is http or https and that scheme's
 * proxyHost property is set. The constructor throws for any other scheme, so callers check the
 * guard first. Credentials come from the scheme's proxyUsername and proxyPassword properties. For
 * HTTPS they fall back to the HTTP pair.
 */
package com.melmetra.login.proxy;

import java.net.URL;

public class SystemPropertiesProxyConfig extends ProxyConfig {

    public SystemPropertiesProxyConfig(URL url) {
        init(url);
    }

    public static boolean isSetForUrl(URL url) {
        String protocol = url.getProtocol().toLowerCase();
        switch (protocol) {
            case "http":
                String httpProxyHost = System.getProperty("http.proxyHost");
                return httpProxyHost != null;
            case "https":
                String httpsProxyHost = System.getProperty("https.proxyHost");
                return httpsProxyHost != null;
            default:
                return false;
        }
    }
    
    private void init(URL url) {
        // With these defaults the proxy stays disabled, with empty strings and port 0, unless the
        // scheme's host property is set.
        boolean proxyEnabled = false;
        String proxyServer = "";
        int proxyPort = 0;
        boolean proxyAuthenticationEnabled = false;
        String proxyUsername = "";
        String proxyPassword = "";

        String protocol = url.getProtocol().toLowerCase();
        switch (protocol) {
            case "http":
                String httpProxyHost = System.getProperty("http.proxyHost");
                if (httpProxyHost != null) {
                    proxyEnabled = true;
                    proxyServer = httpProxyHost;
                    // The port falls back to 80 when http.proxyPort is absent. A non-numeric value
                    // throws NumberFormatException out of the constructor.
                    proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));

                    String httpProxyUsername = System.getProperty("http.proxyUsername");
                    if (httpProxyUsername != null) {
                        proxyAuthenticationEnabled = true;
                        proxyUsername = httpProxyUsername;
                        // System.getProperty returns null when http.proxyPassword is absent, so
                        // the password can be null while authentication is enabled.
                        proxyPassword = System.getProperty("http.proxyPassword");
                    }
                }
                break;
            case "https":
                String httpsProxyHost = System.getProperty("https.proxyHost");
                if (httpsProxyHost != null) {
                    proxyEnabled = true;
                    proxyServer = httpsProxyHost;
                    proxyPort = Integer.parseInt(System.getProperty("https.proxyPort", "443"));

                    String httpsProxyUsername = System.getProperty("https.proxyUsername");
                    if (httpsProxyUsername != null) {
                        proxyAuthenticationEnabled = true;
                        proxyUsername = httpsProxyUsername;
                        proxyPassword = System.getProperty("https.proxyPassword");
                    } else {
                        // With no HTTPS username, the HTTP credentials are reused. For example,
                        // https.proxyHost set together with only http.proxyUsername and
                        // http.proxyPassword still enables authentication, with the port
                        // defaulting to 443.
                        String httpFallbackProxyUsername = System.getProperty("http.proxyUsername");
                        if (httpFallbackProxyUsername != null) {
                            proxyAuthenticationEnabled = true;
                            proxyUsername = httpFallbackProxyUsername;
                            proxyPassword = System.getProperty("http.proxyPassword");
                        }
                    }
                }
                break;
            default:
                // Only http and https are handled. isSetForUrl returns false for other schemes, so
                // ProxyConfigFactory, which checks it first, does not get here.
                throw new IllegalStateException("illegal protocol: " + protocol);
        }

        // The setters run once after the switch, so each field is written on both supported paths,
        // with defaults where nothing was found.
        setProxyEnabled(proxyEnabled);
        setProxyServer(proxyServer);
        setProxyPort(proxyPort);
        setProxyAuthenticationEnabled(proxyAuthenticationEnabled);
        setProxyUsername(proxyUsername);
        setProxyPassword(proxyPassword);
    }
}
