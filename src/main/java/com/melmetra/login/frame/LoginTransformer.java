/*
 * Converts between the dialog's LoginModel and the LoginContext used to log in. createLoginModel
 * builds a model from stored preferences and launch arguments. createLoginContext turns the edited
 * model back into a context carrying the locale, server URL, credentials, proxy settings and the
 * dependency-download flag.
 */
package com.melmetra.login.frame;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.LoginPreferences;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.SupportedLocale;
import com.melmetra.login.auth.Credential;
import com.melmetra.login.process.arguments.LoginArguments;
import com.melmetra.login.proxy.ProxyConfig;
import com.melmetra.login.util.StringUtils;

import java.util.Locale;

public class LoginTransformer {

	// model <-> context
	public static LoginContext createLoginContext(LoginArguments loginArgs, LoginPreferences loginPrefs, LoginModel lm){
		LoginContext loginContext = new LoginContext(loginArgs, loginPrefs);
		loginContext.setLocale(lm.getSupportedLocale().getLocale());
		
		loginContext.setDisplayServerURL(lm.getCustomerURL());
		// The real server URL is cleared, so only the URL as typed is kept.
		loginContext.setRealServerURL(null);
		loginContext.setUseSSL(lm.getCustomerURL().toLowerCase().startsWith("https://"));
		
		Credential credentials;
		
		// The token from the arguments is used only when token use is requested and no password
		// was typed; a typed password always wins.
		if(loginArgs.isUseToken() && StringUtils.isEmpty(lm.getPassword())){
			credentials = Credential.createTokenCredential(lm.getUsername(), loginArgs.getToken());
		}
		else{
			credentials = Credential.createPasswordCredential(lm.getUsername(), lm.getPassword());
		}
		loginContext.setCredentials(credentials);	
		
		ProxyConfig proxyConfig = new ProxyConfig();		
		proxyConfig.setProxyEnabled(lm.isProxyNeeded());
		proxyConfig.setProxyServer(lm.getProxyUrl());
		// An empty port falls back to LoginPreferences.DEFAULT_PROXY_PORT, and the null check
		// keeps unboxing from throwing.
		int proxyPort = lm.getProxyPort() == null ? LoginPreferences.DEFAULT_PROXY_PORT : lm.getProxyPort();
		proxyConfig.setProxyPort(proxyPort);
		proxyConfig.setProxyAuthenticationEnabled(lm.isProxyAuthenticationNeeded());
		proxyConfig.setProxyUsername(lm.getProxyUser());
		proxyConfig.setProxyPassword(lm.getProxyPassword());
		loginContext.setProxyConfig(proxyConfig);

		loginContext.setForceDownloadDependencies(lm.isForceDownloadDependencies());

		return loginContext;
	}

	public static LoginModel createLoginModel(LoginArguments loginArgs, LoginPreferences loginPrefs){
		LoginModel lm = new LoginModel();
		// Preferences fill the model in this order: proxy data, the available customers, then the
		// login details together with the arguments.
		loginPrefs.fillProxyInformation(lm);
		loginPrefs.fillAvailableCustomers(lm);
		loginPrefs.fillLoginInformation(lm, loginArgs);
		// Maps the JVM default locale to one the application supports.
		lm.setSupportedLocale(SupportedLocale.findSupportedLocale(Locale.getDefault()));

		lm.setForceDownloadDependencies(false);
		// Forced download starts off and is offered only outside Web Start, outside dev mode, and
		// when dependency download is not disabled.
		lm.setForceDownloadDependenciesPossible(!RuntimeInformation.isWebstart() && !LoaderContext.isDevMode() && !LoaderContext.isDisableDependenciesDownload());

		return lm;
	}


}
