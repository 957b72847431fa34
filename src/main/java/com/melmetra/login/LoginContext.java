/*
 * Holds the settings and running state of one login attempt until the client process starts. The
 * two constructor arguments are fixed, and every other field starts as null, false or zero until a
 * setter fills it in as the login proceeds. Most fields are unsynchronized and are meant for the
 * thread doing the login; the two volatile flags are shared with other threads. Marking the client
 * as starting also notifies the current login handler, and getStreamingDownloader needs a handler
 * to be set.
 */
package com.melmetra.login;

import com.melmetra.login.auth.Credential;
import com.melmetra.login.auth.LoginHandler;
import com.melmetra.login.auth.LoginServerType;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.patch.Version;
import com.melmetra.login.process.arguments.LoginArguments;
import com.melmetra.login.proxy.ProxyConfig;
import com.melmetra.login.resolver.StreamingDownloader;

import java.util.Locale;

/**
 * This class contains all settings and state information important for
 * a whole login procedure until client process starting.
 */
public class LoginContext
{
  private final LoginArguments loginArguments;
  private final LoginPreferences loginPrefs;
  
  private String displayServerURL;
  /**
   * In the controller's doLogin this receives the URL of the active connection resolved for
   * displayServerURL, and proxyConfig is replaced by that connection's proxy settings at the same
   * point.
   */
  private String realServerURL;
  private Credential credentials;
  private boolean useSSL;
  private boolean useZipContent;
  private ProxyConfig proxyConfig;
  private Locale locale;
  
  private LoginServerType loginServerType;
  /**
   * Stays 0 until the login info answer is stored, so a 0 here means the server has not been asked
   * yet.
   */
  private int loginProtocolVersion;
  private Version clientMinimalVersion;
  private Version clientMaximalVersion;
  
  /**
   * Null before the login handler factory has run and again after the controller's resetSession
   * detaches it, so readers must expect null.
   */
  private LoginHandler loginHandler;
  
  private ClientDependencies clientDependencies;
  
  private boolean forceDownloadDependencies;
  
  /**
   * Volatile because interruptLoginProcedure sets it on another thread while the login thread
   * polls it between steps and throws InterruptedException when it sees true.
   */
  private volatile boolean interrupted;
  /**
   * Volatile for the same reason; interruptLoginProcedure reads it under the controller's
   * semaphore to decide whether to still offer the interrupt dialog.
   */
  private volatile boolean clientProcessStarting;
  
  
  public LoginContext(LoginArguments loginArguments, LoginPreferences loginPrefs)
  {
    this.loginArguments = loginArguments;
    this.loginPrefs = loginPrefs;
  }
  
  // ==================================
  // getters and setters
  // ==================================
  
  public LoginArguments getLoginArguments()
  {
    return loginArguments;
  }
  
  public LoginPreferences getLoginPrefs()
  {
    return loginPrefs;
  }
  
  public String getDisplayServerURL()
  {
    return displayServerURL;
  }
  
  public void setDisplayServerURL(String displayServerURL)
  {
    this.displayServerURL = displayServerURL;
  }
  
  public String getRealServerURL()
  {
    return realServerURL;
  }
  
  public void setRealServerURL(String realServerURL)
  {
    this.realServerURL = realServerURL;
  }
  
  public Credential getCredentials()
  {
    return credentials;
  }
  
  public void setCredentials(Credential credentials)
  {
    this.credentials = credentials;
  }
  
  public boolean isUseSSL()
  {
    return useSSL;
  }
  
  public void setUseSSL(boolean useSSL)
  {
    this.useSSL = useSSL;
  }
  
  public boolean isUseZipContent()
  {
    return useZipContent;
  }
  
  public void setUseZipContent(boolean useZipContent)
  {
    this.useZipContent = useZipContent;
  }
  
  public ProxyConfig getProxyConfig()
  {
    return proxyConfig;
  }
  
  public void setProxyConfig(ProxyConfig proxyConfig)
  {
    this.proxyConfig = proxyConfig;
  }
  
  public Locale getLocale()
  {
    return locale;
  }
  
  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }
  
  public LoginServerType getLoginServerType()
  {
    return loginServerType;
  }
  
  public void setLoginServerType(LoginServerType loginServerType)
  {
    this.loginServerType = loginServerType;
  }
  
  public int getLoginProtocolVersion()
  {
    return loginProtocolVersion;
  }
  
  public void setLoginProtocolVersion(int loginProtocolVersion)
  {
    this.loginProtocolVersion = loginProtocolVersion;
  }
  
  public Version getClientMinimalVersion()
  {
    return clientMinimalVersion;
  }
  
  public void setClientMinimalVersion(Version clientMinimalVersion)
  {
    this.clientMinimalVersion = clientMinimalVersion;
  }
  
  public Version getClientMaximalVersion()
  {
    return clientMaximalVersion;
  }
  
  public void setClientMaximalVersion(Version clientMaximalVersion)
  {
    this.clientMaximalVersion = clientMaximalVersion;
  }
  
  public LoginHandler getLoginHandler()
  {
    return loginHandler;
  }
  
  public void setLoginHandler(LoginHandler loginHandler)
  {
    this.loginHandler = loginHandler;
  }
  
  public ClientDependencies getClientDependencies()
  {
    return clientDependencies;
  }
  
  public void setClientDependencies(ClientDependencies clientDependencies)
  {
    this.clientDependencies = clientDependencies;
  }
  
  public boolean isForceDownloadDependencies()
  {
    return forceDownloadDependencies;
  }
  
  public void setForceDownloadDependencies(boolean forceDownloadDependencies)
  {
    this.forceDownloadDependencies = forceDownloadDependencies;
  }
  
  public boolean isInterrupted()
  {
    return interrupted;
  }
  
  public void setInterrupted(boolean interrupted)
  {
    this.interrupted = interrupted;
  }
  
  public boolean isClientProcessStarting()
  {
    return clientProcessStarting;
  }
  
  public void setClientProcessStarting(boolean clientProcessStarting)
  {
    this.clientProcessStarting = clientProcessStarting;
    // Only a change to true with a handler present sends a notification; false never does, and
    // setting true twice notifies twice. The field is written first, so the handler already sees
    // the flag as true when it is notified.
    if (clientProcessStarting && loginHandler != null)
    {
      // notify client process starting
      loginHandler.notifyClientStarting();
    }
  }
  
  public StreamingDownloader getStreamingDownloader()
  {
    // Fails fast before a handler exists or after a reset has cleared it, rather than returning a
    // null downloader.
    if (loginHandler == null)
      throw new IllegalStateException("login handler must be not null!");
    
    return loginHandler.getStreamingDownloader();
  }
  
}
