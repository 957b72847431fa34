/*
 * Routes connections by one ProxyConfig. When the proxy is enabled, HTTP and HTTPS URIs go through
 * it, and every other scheme connects directly. Construction also replaces the JVM-wide default
 * Authenticator: it installs one that answers credential challenges only from the configured host
 * and port, or clears it when the proxy or its authentication is off. Because that side effect is
 * global, creating a selector changes authentication for the whole process, not just for
 * connections routed through this selector.
 */
package com.melmetra.login.proxy;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginProxySelector extends ProxySelector {

    private static final Logger logger = LoggerFactory.getLogger(LoginProxySelector.class);

    private final ProxyConfig proxyConfig;

    public LoginProxySelector(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
        // Runs in the constructor so the credentials are in place before any connection uses this
        // selector.
        applyProxyConfig(proxyConfig);
    }

    private void applyProxyConfig(final ProxyConfig proxyConfig) {
        if (proxyConfig.isProxyEnabled()) {
            if (proxyConfig.isProxyAuthenticationEnabled()) {
                Authenticator.setDefault(
                        new Authenticator() {
                            @Override
                            protected PasswordAuthentication getPasswordAuthentication() {
                                // The host match ignores case. A challenge from any other host or
                                // port gets null, so these credentials go only to the configured
                                // proxy.
                                if (proxyConfig.getProxyServer().equalsIgnoreCase(getRequestingHost())
                                        && proxyConfig.getProxyPort() == getRequestingPort()) {
                                    return new PasswordAuthentication(proxyConfig.getProxyUsername(), proxyConfig.getProxyPassword().toCharArray());
                                } else {
                                    return null;
                                }
                            }
                        }
                );
            } else {
                // Clearing the default also drops any authenticator that an earlier selector
                // installed.
                Authenticator.setDefault(null);
            }
        } else {
            Authenticator.setDefault(null);
        }
    }

    public Proxy getProxy(URI uri) {
        if (!proxyConfig.isProxyEnabled()) {
            return Proxy.NO_PROXY;
        }
        
        // The scheme is lowercased so that "HTTPS" also matches. A URI without a scheme has a null
        // getScheme and throws here.
        String protocol = uri.getScheme().toLowerCase();
        switch (protocol) {
            case "http":
            case "https":
                // createUnresolved leaves the proxy host name for the connection to resolve, so no
                // DNS lookup happens here.
                return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyConfig.getProxyServer(), proxyConfig.getProxyPort()));
            default:
                // e.g. plain sockets ("socket://host:port") connect directly
                return Proxy.NO_PROXY;
        }
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("URI can't be null.");
        }

        // The list always holds exactly one entry: either the proxy or NO_PROXY.
        List<Proxy> select = new ArrayList<>(1);
        select.add(getProxy(uri));
        return select;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        if (uri == null || sa == null || ioe == null) {
            throw new IllegalArgumentException("Arguments can't be null.");
        }

        logger.debug(ioe.getMessage(), ioe);
    }
}
