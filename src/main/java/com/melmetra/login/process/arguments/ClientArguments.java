/*
 * Holds the settings a launched client needs as mutable protected fields: server URLs, user,
 * locale, proxy options and four filesystem paths. Subclasses fill these fields and decide their
 * string form through toArgumentList. toArgumentArray only copies that list into an array. Each
 * Path field also has a string view. Its public getter yields an absolute, normalized path, or an
 * empty string for null. Its protected setter maps an empty string back to null, so a subclass can
 * carry paths as text and rebuild them.
 */
package com.melmetra.login.process.arguments;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

public abstract class ClientArguments
{
    protected String customerUrl;

    protected String realServerUrl;

    protected String username;

    protected Locale locale;

    protected boolean proxyEnabled;

    protected String proxyServer;

    /**
     * Stays 0 when never set; nothing here checks that the value is a valid port.
     */
    protected int proxyPort;

    protected boolean proxyAuthenticationEnabled;

    protected String proxyUsername;

    protected String proxyPassword;

    protected Path webrendererHomeDir;

    protected Path defaultConfigDir;

    protected Path lockFilePath;

    protected Path installationDirPath;

    /**
     * Asks the subclass for the list once and copies it into an array sized to the list, so the
     * array has no extra slots.
     */
    public String[] toArgumentArray()
    {
        final List<String> args = toArgumentList();
        return args.toArray(new String[args.size()]);
    }

    /**
     * Each implementation fixes the order of the entries, and any code that parses them back must
     * read them in that same order.
     */
    public abstract List<String> toArgumentList();

    public String getCustomerUrl()
    {
        return customerUrl;
    }

    public void setCustomerUrl(final String customerUrl)
    {
        this.customerUrl = customerUrl;
    }

    public String getRealServerUrl()
    {
        return realServerUrl;
    }

    public void setRealServerUrl(final String realServerUrl)
    {
        this.realServerUrl = realServerUrl;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(final String username)
    {
        this.username = username;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(final Locale locale)
    {
        this.locale = locale;
    }

    public boolean isProxyEnabled()
    {
        return proxyEnabled;
    }

    public void setProxyEnabled(final boolean proxyEnabled)
    {
        this.proxyEnabled = proxyEnabled;
    }

    public String getProxyServer()
    {
        return proxyServer;
    }

    public void setProxyServer(final String proxyServer)
    {
        this.proxyServer = proxyServer;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    public void setProxyPort(final int proxyPort)
    {
        this.proxyPort = proxyPort;
    }

    public boolean isProxyAuthenticationEnabled()
    {
        return proxyAuthenticationEnabled;
    }

    public void setProxyAuthenticationEnabled(final boolean proxyAuthenticationEnabled)
    {
        this.proxyAuthenticationEnabled = proxyAuthenticationEnabled;
    }

    public String getProxyUsername()
    {
        return proxyUsername;
    }

    public void setProxyUsername(final String proxyUsername)
    {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword()
    {
        return proxyPassword;
    }

    public void setProxyPassword(final String proxyPassword)
    {
        this.proxyPassword = proxyPassword;
    }

    public Path getWebrendererHomeDir()
    {
        return webrendererHomeDir;
    }

    public void setWebrendererHomeDir(final Path webrendererHomeDir)
    {
        this.webrendererHomeDir = webrendererHomeDir;
    }

    /**
     * Example: with working directory /opt/app, a stored path conf/../data comes back as
     * /opt/app/data. Null gives an empty string rather than null, so callers always get text to
     * pass on. The other three string getters follow the same rule.
     */
    public String getWebrendererHomeDirString()
    {
        return webrendererHomeDir != null ? webrendererHomeDir.toAbsolutePath().normalize().toString() : "";
    }

    protected void setWebrendererHomeDirString(final String webrendererHomeDirString)
    {
        // Only an exact empty string means no path. A null argument is not caught here and reaches
        // Paths.get, which throws NullPointerException. Round trip through the getter: null
        // becomes "" and then null again, while a relative path comes back absolute.
        webrendererHomeDir = "".equals(webrendererHomeDirString) ? null : Paths.get(webrendererHomeDirString);
    }

    public Path getDefaultConfigDir()
    {
        return defaultConfigDir;
    }

    public void setDefaultConfigDir(final Path defaultConfigDir)
    {
        this.defaultConfigDir = defaultConfigDir;
    }

    public String getDefaultConfigDirString()
    {
        return defaultConfigDir != null ? defaultConfigDir.toAbsolutePath().normalize().toString() : "";
    }

    protected void setDefaultConfigDirString(final String defaultConfigDirString)
    {
        // Same empty-to-null rule as the web renderer directory setter; the result feeds
        // getDefaultConfigDir.
        defaultConfigDir = "".equals(defaultConfigDirString) ? null : Paths.get(defaultConfigDirString);
    }

    public Path getLockFilePath()
    {
        return lockFilePath;
    }

    public void setLockFilePath(final Path lockFilePath)
    {
        this.lockFilePath = lockFilePath;
    }

    public String getLockFilePathString()
    {
        return lockFilePath != null ? lockFilePath.toAbsolutePath().normalize().toString() : "";
    }

    protected void setLockFilePathString(final String lockFilePathString)
    {
        // An empty string clears the lock file path, and getLockFilePath then returns null.
        lockFilePath = "".equals(lockFilePathString) ? null : Paths.get(lockFilePathString);
    }

    public Path getInstallationDirPath()
    {
        return installationDirPath;
    }

    public void setInstallationDirPath(final Path installationDirPath)
    {
        this.installationDirPath = installationDirPath;
    }

    public String getInstallationDirPathString()
    {
        // An unset installation directory turns into "" here rather than null.
        return installationDirPath != null ? installationDirPath.toAbsolutePath().normalize().toString() : "";
    }

    protected void setInstallationDirPathString(final String installationDirPathString)
    {
        installationDirPath = "".equals(installationDirPathString) ? null : Paths.get(installationDirPathString);
    }

}
