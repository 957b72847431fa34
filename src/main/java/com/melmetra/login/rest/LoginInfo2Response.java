/*
 * Extends LoginInfoResponse with its own fields behind nine overridden getters, and adds seven
 * more properties for the login URL, migration details, the fallback flag, the web view height and
 * the success URL. fromLoginInfo converts any LoginInfoResponse into this type by copying the nine
 * overridden values. Everything else is plain getter and setter pairs with no checks.
 */
package com.melmetra.login.rest;

import com.melmetra.login.auth.LoginServerType;
import com.melmetra.login.patch.Patch;

import java.util.List;

public class LoginInfo2Response extends LoginInfoResponse {

    /**
     * The overriding getters read only these fields, so a value held by the superclass is visible
     * here only after it has been copied through fromLoginInfo or set with the setters.
     */
    private LoginServerType serverType;
    private int loginProtocolVersion;
    private String serverVersion;
    private String loaderRequiredVersion;
    private int patchCheckCode;
    private List<Patch> loaderPatches;
    private String clientMinimalVersion;
    private String clientMaximalVersion;
    private List<ForcedMessage> forcedMessages;
    private String loginUrl;
    /**
     * fromLoginInfo never fills this field or the ones below it, so after a conversion they keep
     * their defaults of null, false or 0.
     */
    private boolean migrationActive;
    private String migrationHelpUrl;
    private String migrationInfoText;
    private boolean fallbackLoginAllowed;
    /**
     * An int with no range check; it stays 0 until setWebviewHeight is called.
     */
    private int webviewHeight;
    private String loginSuccessfulUrl;

    /**
     * The copy is shallow: loaderPatches and forcedMessages refer to the same lists as in source.
     * A null source throws NullPointerException, and if source is itself a LoginInfo2Response, its
     * seven extra properties are not carried over.
     */
    public static LoginInfo2Response fromLoginInfo(LoginInfoResponse source) {
        LoginInfo2Response converted = new LoginInfo2Response();
        converted.setServerType(source.getServerType());
        converted.setLoginProtocolVersion(source.getLoginProtocolVersion());
        converted.setServerVersion(source.getServerVersion());
        converted.setLoaderRequiredVersion(source.getLoaderRequiredVersion());
        converted.setPatchCheckCode(source.getPatchCheckCode());
        converted.setLoaderPatches(source.getLoaderPatches());
        converted.setClientMinimalVersion(source.getClientMinimalVersion());
        converted.setClientMaximalVersion(source.getClientMaximalVersion());
        converted.setForcedMessages(source.getForcedMessages());
        return converted;
    }

    /**
     * Returns this class's own field instead of delegating to the superclass; the other overrides
     * below follow the same pattern.
     */
    @Override
    public LoginServerType getServerType() {
        return serverType;
    }

    public void setServerType(LoginServerType serverType) {
        this.serverType = serverType;
    }

    @Override
    public int getLoginProtocolVersion() {
        return loginProtocolVersion;
    }

    public void setLoginProtocolVersion(int loginProtocolVersion) {
        this.loginProtocolVersion = loginProtocolVersion;
    }

    @Override
    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    @Override
    public String getLoaderRequiredVersion() {
        return loaderRequiredVersion;
    }

    public void setLoaderRequiredVersion(String loaderRequiredVersion) {
        this.loaderRequiredVersion = loaderRequiredVersion;
    }

    @Override
    public int getPatchCheckCode() {
        return patchCheckCode;
    }

    public void setPatchCheckCode(int patchCheckCode) {
        this.patchCheckCode = patchCheckCode;
    }

    @Override
    public List<Patch> getLoaderPatches() {
        return loaderPatches;
    }

    /**
     * Stores the list reference as given, so a list shared with a converted source stays shared.
     */
    public void setLoaderPatches(List<Patch> loaderPatches) {
        this.loaderPatches = loaderPatches;
    }

    @Override
    public String getClientMinimalVersion() {
        return clientMinimalVersion;
    }

    public void setClientMinimalVersion(String clientMinimalVersion) {
        this.clientMinimalVersion = clientMinimalVersion;
    }

    @Override
    public String getClientMaximalVersion() {
        return clientMaximalVersion;
    }

    public void setClientMaximalVersion(String clientMaximalVersion) {
        this.clientMaximalVersion = clientMaximalVersion;
    }

    @Override
    public List<ForcedMessage> getForcedMessages() {
        return forcedMessages;
    }

    /**
     * Like setLoaderPatches, this keeps the caller's list rather than a copy.
     */
    public void setForcedMessages(List<ForcedMessage> forcedMessages) {
        this.forcedMessages = forcedMessages;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public boolean isMigrationActive() {
        return migrationActive;
    }

    public void setMigrationActive(boolean migrationActive) {
        this.migrationActive = migrationActive;
    }

    public String getMigrationHelpUrl() {
        return migrationHelpUrl;
    }

    public void setMigrationHelpUrl(String migrationHelpUrl) {
        this.migrationHelpUrl = migrationHelpUrl;
    }

    public String getMigrationInfoText() {
        return migrationInfoText;
    }

    public void setMigrationInfoText(String migrationInfoText) {
        this.migrationInfoText = migrationInfoText;
    }

    public boolean isFallbackLoginAllowed() {
        return fallbackLoginAllowed;
    }

    public void setFallbackLoginAllowed(boolean fallbackLoginAllowed) {
        this.fallbackLoginAllowed = fallbackLoginAllowed;
    }

    /**
     * The only setter here that comes before its getter; it accepts any int, including negatives.
     */
    public void setWebviewHeight(int webviewHeight) {
        this.webviewHeight = webviewHeight;
    }

    public int getWebviewHeight() {
        return webviewHeight;
    }

    public String getLoginSuccessfulUrl() {
        return loginSuccessfulUrl;
    }

    public void setLoginSuccessfulUrl(String loginSuccessfulUrl) {
        this.loginSuccessfulUrl = loginSuccessfulUrl;
    }
}
