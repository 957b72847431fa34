/*
 * Reads the operating system's proxy for a URL through the selector captured once when the class
 * loads, and copies the first proxy with a socket address into this config. Entries without an
 * address, such as a direct connection, are skipped. When none has an address, no setter is
 * called.
 */
package com.melmetra.login.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemProxyConfig extends ProxyConfig {

    private final static Logger logger = LoggerFactory.getLogger(SystemProxyConfig.class);

    private final static ProxySelector defaultProxySelector;

    static {
        String useSystemProxies = System.getProperty("java.net.useSystemProxies");
        try {
            // The property is forced true only around the getDefault call and restored in finally,
            // leaving the JVM-wide setting as it was, including absent.
            System.setProperty("java.net.useSystemProxies", "true");
            defaultProxySelector = ProxySelector.getDefault();
        } finally {
            if (useSystemProxies == null) {
                System.clearProperty("java.net.useSystemProxies");
            } else {
                System.setProperty("java.net.useSystemProxies", useSystemProxies);
            }
        }
    }

    /**
     * Only logs; calling it forces this class to load, which runs the static capture above.
     */
    public static void init() {
        logger.debug("init system proxy config default proxy selector");
    }

    public SystemProxyConfig(URL url) {
        init(url);
    }

    public void init(URL url) {
        try {
            List<Proxy> proxyList = defaultProxySelector.select(url.toURI());
            for (Proxy proxy : proxyList) {
                if (proxy.address() != null && proxy.address() instanceof InetSocketAddress) {
                    InetSocketAddress addr = (InetSocketAddress) proxy.address();
                    setProxyEnabled(true);
                    // getHostName may do a reverse lookup when the address was resolved.
                    setProxyServer(addr.getHostName());
                    setProxyPort(addr.getPort());
                    return;
                }
            }
        } catch (URISyntaxException x) {
            logger.error("Failed to get system proxy settings", x);
        }
    }
}
