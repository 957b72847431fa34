/*
 * Finds a proxy setup that actually reaches a server by trying candidates in order and returning
 * the first one whose GET succeeds. System-property proxy settings for the URL's scheme come
 * first. If the caller's config has no proxy, it is tried directly, then with the OS proxy.
 * Otherwise only the caller's proxy config is tried. Each attempt installs its own
 * LoginProxySelector as the JVM default, so the selector and Authenticator left in place are those
 * of the last attempt.
 */
package com.melmetra.login.proxy;

import com.melmetra.login.LoaderContext;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyConfigFactory {

    private final static Logger logger = LoggerFactory.getLogger(ProxyConfigFactory.class);

    static {
        // Loads SystemProxyConfig so it captures the JVM's default selector before any attempt
        // here replaces that default with a LoginProxySelector.
        SystemProxyConfig.init();
    }

    public static ActiveConnectionConfig getActiveConnectionConfig(String serverUrlStr, ProxyConfig proxyConfig) throws NoActiveConnectionException {
        URL serverUrl = getServerUrl(serverUrlStr);
        
        if (SystemPropertiesProxyConfig.isSetForUrl(serverUrl)) {
            try {
                ProxyConfig systemPropertiesProxyConfig = new SystemPropertiesProxyConfig(serverUrl);
                if(logger.isDebugEnabled()) {
                    logger.debug("try connection with system properties proxy configuration");
                }
                return tryConnection(serverUrl, systemPropertiesProxyConfig);
            } catch (NoActiveConnectionException x) {
                logger.debug("ignore not working system properties proxy configuration");
            } catch (RuntimeException x) {
                logger.warn("failed to apply system properties proxy configuration", x);
            }
        }
        
        if (!proxyConfig.isProxyEnabled()) {
            try {
                if(logger.isDebugEnabled()) {
                    logger.debug("try connection without proxy configuration");
                }
                return tryConnection(serverUrl, proxyConfig);
            } catch (NoActiveConnectionException x) {
                // Reached only when the direct attempt failed. A failure here propagates to the
                // caller.
                ProxyConfig systemProxyConfig = new SystemProxyConfig(serverUrl);
                if(logger.isDebugEnabled()) {
                    logger.debug("try connection with system proxy configuration");
                }
                return tryConnection(serverUrl, systemProxyConfig);
            }
        }
        
        if(logger.isDebugEnabled()) {
            logger.debug("try connection with proxy configuration");
        }
        return tryConnection(serverUrl, proxyConfig);
    }

    private static URL getServerUrl(String serverUrlStr) throws NoActiveConnectionException {
        try {
            return new URL(serverUrlStr);
        } catch (MalformedURLException x) {
            logger.error("no valid url: {}", serverUrlStr);
            throw new NoActiveConnectionException();
        }

    }

    private static ActiveConnectionConfig tryConnection(URL serverUrl, ProxyConfig proxyConfig) throws NoActiveConnectionException {
        if (logger.isDebugEnabled()) {
            logger.debug("try connect to server: {}, with proxy: {}", serverUrl, proxyConfig.toString());
        }

        try {
            LoginProxySelector loginProxySelector = new LoginProxySelector(proxyConfig);
            ProxySelector.setDefault(loginProxySelector);

            // The proxy is passed explicitly to openConnection, so the check uses this config even
            // apart from the default selector.
            Proxy proxy = loginProxySelector.getProxy(serverUrl.toURI());
            HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection(proxy);
            connection.setRequestMethod("GET");
            // Redirects are handled below instead. Each hop is retried with the same proxy config,
            // and the URL returned is the one that finally answered.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(LoaderContext.getProxyConfigConnectTimeout());
            connection.setReadTimeout(LoaderContext.getProxyConfigReadTimeout());

            connection.connect();
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    // An absolute Location header makes this recurse with the new URL. A missing
                    // or relative Location throws MalformedURLException, which ends as
                    // NoActiveConnectionException.
                    URL realServerUrl = new URL(connection.getHeaderField("Location"));
                    return tryConnection(realServerUrl, proxyConfig);
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_OK:
                    return new ActiveConnectionConfig(serverUrl.toString(), proxyConfig);
                default:
                    if (logger.isDebugEnabled()) {
                        logger.debug("connectivity check failed: {}", serverUrl);
                    }
            }
        } catch (Throwable x) {
            logger.error("connectivity check failed: " + serverUrl, x);
        }
        // Also reached for any status other than 200, 201, 202, 301 and 302.
        throw new NoActiveConnectionException();
    }
}
