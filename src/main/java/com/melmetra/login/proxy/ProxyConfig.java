/*
 * Mutable bean holding one set of proxy settings. Nothing is validated, and until a setter runs,
 * the flags are false, the port is 0 and the strings are null.
 */
package com.melmetra.login.proxy;

/**
 * The proxy to connect through, as the user entered it or as found in the system settings.
 */
public class ProxyConfig {

    private boolean proxyEnabled;
    private String proxyServer;
    /**
     * No range check: any int, including 0 or a negative, is stored as given.
     */
    private int proxyPort;
    /**
     * Stored independently of proxyEnabled, so it can be true while the proxy itself is off;
     * readers need to check both flags.
     */
    private boolean proxyAuthenticationEnabled;
    private String proxyUsername;
    private String proxyPassword;

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public String getProxyServer() {
        return proxyServer;
    }

    public void setProxyServer(String proxyServer) {
        this.proxyServer = proxyServer;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public boolean isProxyAuthenticationEnabled() {
        return proxyAuthenticationEnabled;
    }

    public void setProxyAuthenticationEnabled(boolean proxyAuthenticationEnabled) {
        this.proxyAuthenticationEnabled = proxyAuthenticationEnabled;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    /**
     * Written to the debug log, so the password is left out.
     */
    @Override
    public String toString() {
        // The port is printed as it is, so an unset port shows as 0.
        return "ProxyConfig[enabled=" + proxyEnabled + ", server=" + proxyServer + ", port=" + proxyPort
                + ", authentication=" + proxyAuthenticationEnabled + ", username=" + proxyUsername + "]";
    }
}
