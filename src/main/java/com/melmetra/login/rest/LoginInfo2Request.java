/*
 * Mutable bean with getter and setter pairs for nine properties, covering client locale data,
 * supported login protocols, system info, login URLs, the user name and several flags. It performs
 * no validation and sets no defaults, so the booleans stay false and the references stay null
 * until their setters are called.
 */
package com.melmetra.login.rest;

import com.melmetra.login.auth.LoginServerType;

import java.util.List;
import java.util.Map;

/**
 * Package-private, so it can only be built and filled from classes in this package.
 */
class LoginInfo2Request {

    private boolean loaderUpdatable;
    /**
     * Maps each server type to an Integer value; neither the keys nor the values are checked here,
     * and null is accepted.
     */
    private Map<LoginServerType, Integer> supportedLoginProtocols;
    private boolean melmetraEmployee;
    private String selectedLocale;
    /**
     * The setters store the list and map references as given, so later changes to a passed
     * collection are visible through the getters.
     */
    private List<String> supportedLocales;
    private ClientSystemInfo clientSystemInfo;
    /**
     * Like the other booleans, it reads false until it is set explicitly.
     */
    private boolean keycloakLoginRequested;
    private List<LoginUrl> loginUrls;
    private String username;



    public boolean isLoaderUpdatable() {
        return loaderUpdatable;
    }

    public void setLoaderUpdatable(boolean loaderUpdatable) {
        this.loaderUpdatable = loaderUpdatable;
    }

    public Map<LoginServerType, Integer> getSupportedLoginProtocols() {
        return supportedLoginProtocols;
    }

    public void setSupportedLoginProtocols(Map<LoginServerType, Integer> supportedLoginProtocols) {
        this.supportedLoginProtocols = supportedLoginProtocols;
    }

    public boolean isMelmetraEmployee() {
        return melmetraEmployee;
    }

    public void setMelmetraEmployee(boolean melmetraEmployee) {
        this.melmetraEmployee = melmetraEmployee;
    }

    public boolean isKeycloakLoginRequested() {
        return keycloakLoginRequested;
    }

    public void setKeycloakLoginRequested(boolean keycloakLoginRequested) {
        this.keycloakLoginRequested = keycloakLoginRequested;
    }

    public String getSelectedLocale() {
        return selectedLocale;
    }

    public void setSelectedLocale(String selectedLocale) {
        this.selectedLocale = selectedLocale;
    }

    public List<String> getSupportedLocales() {
        return supportedLocales;
    }

    public void setSupportedLocales(List<String> supportedLocales) {
        this.supportedLocales = supportedLocales;
    }

    public ClientSystemInfo getClientSystemInfo() {
        return clientSystemInfo;
    }

    public void setClientSystemInfo(ClientSystemInfo clientSystemInfo) {
        this.clientSystemInfo = clientSystemInfo;
    }

    /**
     * Stores the list as given, without copying it; getLoginUrls returns that same reference.
     */
    public void setLoginUrls(List<LoginUrl> loginUrls) {
        this.loginUrls = loginUrls;
    }

    public List<LoginUrl> getLoginUrls() {
        return loginUrls;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
