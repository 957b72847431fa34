/*
 * Holds, in final fields, the server URL that a connectivity check reached and the proxy
 * configuration that reached it.
 */
package com.melmetra.login.proxy;

public class ActiveConnectionConfig {

    private final String url;

    private final ProxyConfig proxyConfig;

    public ActiveConnectionConfig(String url, ProxyConfig proxyConfig) {
        this.url = url;
        this.proxyConfig = proxyConfig;
    }

    public String getUrl() {
        return url;
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }
}
