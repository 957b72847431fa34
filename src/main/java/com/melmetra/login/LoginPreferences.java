/*
 * Loads client settings from the user preference tree when constructed, layering them over the JVM
 * system properties and applying the chosen UI language to the whole JVM. It then moves settings
 * between that store and a LoginModel. The fill methods copy the stored server, user, proxy and
 * known-customer data into the model, and command-line arguments take precedence for server, user
 * and password. preserveLoginInformation copies the model back into the shared props and writes
 * both the client node and its login child node, which is what the next construction reads.
 */
package com.melmetra.login;

import com.melmetra.login.frame.LoginModel;
import com.melmetra.login.frame.LoginSettings;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.process.arguments.ArgCryptographer;
import com.melmetra.login.process.arguments.LoginArguments;
import com.melmetra.login.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.ListModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginPreferences {
   public static final int DEFAULT_PROXY_PORT = 3128;

   private static final Logger logger = LoggerFactory.getLogger(LoginPreferences.class);
   public static final String OVERWRITE_LANGUAGE = "client.language";
   public static final String LOGIN_SERVER_URL_PROPERTY = "login.server.url";
   public static final String LOGIN_USER_NAME_PROPERTY = "login.user.name";
   public static final String LOGIN_PROXY_USER_NAME_PROPERTY = "login.proxy.user.name";

   public static final String LOGIN_PROXY_PASSWORD_PROPERTY = "login.proxy.pwd";
   public static final String LOGIN_PROXY_SERVER_PROPERTY = "login.proxy.server.name";
   public static final String LOGIN_PROXY_SERVER_PORT_PROPERTY = "login.proxy.server.port";
   public static final String LOGIN_PROXY_ENABLED_PROPERTY = "login.proxy.enabled";
   public static final String LOGIN_PROXY_AUTH_PROPERTY = "login.proxy.auth";
   public static final String PROXY_PASSWORD_STORE_PROPERTY = "proxy.password.store";

   /**
    * Own entries come from the client preference node or from later puts, and lookups fall back to
    * the System properties given as defaults. entrySet lists only own entries, so
    * storeClientPreferences never copies system properties into preferences.
    */
   private final Properties props;

   public LoginPreferences() {
      props = initClientProperties();
   }

   private Properties initClientProperties() {
      Properties clientProperties = new Properties(System.getProperties());
      try {
         Preferences prefs = getClientPreferences();
         String[] keys = prefs.keys();
         for (int i = 0; i < keys.length; i++) {
            String value = prefs.get(keys[i], null);
            if (value != null) {
               clientProperties.put(keys[i], value);
            }
         }
      } catch (Exception x) {
         // A failure leaves whatever keys were already copied, and the locale setup below still
         // runs.
         logger.warn("Error loading client properties.", x);
      }

      // A language given as a JVM system property wins over the stored one. If both are absent,
      // findSupportedLocale gets null and uses the JVM default locale.
      String overwriteLanguage = System.getProperty(OVERWRITE_LANGUAGE);
      if (overwriteLanguage == null) {
         overwriteLanguage = clientProperties.getProperty(OVERWRITE_LANGUAGE);
      }
      final SupportedLocale overwriteLocale = SupportedLocale.findSupportedLocale(overwriteLanguage);
      // The locale is set JVM-wide, as the Swing component default and in I18N, so constructing
      // this class changes the language of the whole client.
      Locale.setDefault(overwriteLocale.getLocale());
      JComponent.setDefaultLocale(overwriteLocale.getLocale());
      I18N.reinit(overwriteLocale.getLocale());
      return clientProperties;
   }

   private static Preferences getClientPreferences() {
      return Preferences.userRoot().node("com/melmetra/xpro/client");
   }

   /**
    * This node is a child of the client node, so its keys do not appear in the client node's
    * keys().
    */
   private static Preferences getLoginPreferences() {
      return Preferences.userRoot().node("com/melmetra/xpro/client/login");
   }

   public void fillLoginInformation(LoginModel loginModel, LoginArguments loginArgs) {
      String serverUrl;
      // An argument wins even when it is empty; only null falls back to the stored URL.
      if (loginArgs.getServerURL() != null) {
         serverUrl = loginArgs.getServerURL();
      } else {
         serverUrl = StringUtils.trimNoVoid(
               props.getProperty(LoginPreferences.LOGIN_SERVER_URL_PROPERTY, ""));
      }
      String loginUsername;
      if (loginArgs.getUser() != null) {
         loginUsername = loginArgs.getUser();
      } else {
         loginUsername = props.getProperty(LoginPreferences.LOGIN_USER_NAME_PROPERTY, "").trim();
      }

      String password;
      // The password is never read from preferences, so without an argument the model gets an
      // empty string.
      if (loginArgs.getPassword() != null) {
         password = loginArgs.getPassword();
      } else {
         password = "";
      }
      loginModel.initSelectedCustomer(serverUrl, loginUsername, password);
   }

   public void fillProxyInformation(LoginModel loginModel) {
      // proxy information
      loginModel.setProxyUrl(props.getProperty(LoginPreferences.LOGIN_PROXY_SERVER_PROPERTY, ""));
      int port = DEFAULT_PROXY_PORT;
      try {
         // A stored value that is not a number keeps the default. For example,
         // preserveLoginInformation writes an empty string for a null port, parseInt("") throws,
         // and the port stays 3128.
         port = Integer
               .parseInt(props.getProperty(LoginPreferences.LOGIN_PROXY_SERVER_PORT_PROPERTY, Integer.toString(DEFAULT_PROXY_PORT)));
      } catch (NumberFormatException x) {
         ;
      }
      loginModel.setProxyPort(port);
      // Boolean.valueOf is true only for "true" in any letter case, so a missing or malformed flag
      // means false.
      loginModel.setProxyNeeded(Boolean.valueOf(props.getProperty(LoginPreferences.LOGIN_PROXY_ENABLED_PROPERTY, "false")));
      loginModel.setProxyAuthenticationNeeded(Boolean.valueOf(props.getProperty(LoginPreferences.LOGIN_PROXY_AUTH_PROPERTY, "false")));
      loginModel.setProxyUser(props.getProperty(LoginPreferences.LOGIN_PROXY_USER_NAME_PROPERTY, ""));
      // The value read here is the one preserveLoginInformation wrote with localEncrypt, or an
      // empty string.
      loginModel.setProxyPassword(ArgCryptographer.decrypt(props.getProperty(LoginPreferences.LOGIN_PROXY_PASSWORD_PROPERTY, "")));
   }

   public void fillAvailableCustomers(LoginModel loginModel) {
      Preferences loginPrefs = getLoginPreferences();
      List<LoginSettings> serverLogins = new ArrayList<>();
      try {
         // Each key of the login node is a server URL whose value holds user names, as written by
         // storeLoginPreferences.
         String[] loginUrls = loginPrefs.keys();
         for (String url : loginUrls) {
            String users = loginPrefs.get(url, "");
            // StringTokenizer drops empty tokens, so "alice;bob;" yields [alice, bob] and an empty
            // value yields an empty list.
            StringTokenizer tok = new StringTokenizer(users, ";");
            List<String> userList = new ArrayList<>();
            while (tok.hasMoreElements()) {
               userList.add(tok.nextToken());
            }
            LoginSettings loginSettings = LoginSettings.createLoginSettings(url, userList);
            serverLogins.add(loginSettings);
         }
      } catch (BackingStoreException x) {
         logger.warn("Couldn't store login settings.", x);
      }
      // The model is updated even after a backing store failure, using whatever list was gathered.
      loginModel.setAvailableCustomers(serverLogins);
   }

   public void preserveLoginInformation(LoginModel loginModel) {
      // login information
      props.put(LOGIN_SERVER_URL_PROPERTY, StringUtils.neverNull(StringUtils.trimNoVoid(loginModel.getCustomerURL())));
      props.put(LOGIN_USER_NAME_PROPERTY, StringUtils.neverNull(loginModel.getUsername()));
      props.put(OVERWRITE_LANGUAGE, loginModel.getSupportedLocale().getLocaleKey());

      // proxy information
      props.put(LOGIN_PROXY_ENABLED_PROPERTY, Boolean.toString(loginModel.isProxyNeeded()));
      props.put(LOGIN_PROXY_SERVER_PROPERTY, StringUtils.neverNull(loginModel.getProxyUrl()));
      // A null port is stored as an empty string, which fillProxyInformation turns back into 3128.
      String port = loginModel.getProxyPort() == null ? "" : Integer.toString(loginModel.getProxyPort());
      props.put(LOGIN_PROXY_SERVER_PORT_PROPERTY, port);
      props.put(LOGIN_PROXY_AUTH_PROPERTY, Boolean.toString(loginModel.isProxyAuthenticationNeeded()));
      props.put(LOGIN_PROXY_USER_NAME_PROPERTY, StringUtils.neverNull(loginModel.getProxyUser()));
      // This value can come from stored preferences or, through the defaults, from a system
      // property. Only the exact value "false" stores an empty password instead of the encrypted
      // one.
      String proxyPasswordStore = props.getProperty(PROXY_PASSWORD_STORE_PROPERTY);
      String encryptedPasswd = "false".equals(proxyPasswordStore) ? "" : ArgCryptographer.localEncrypt(loginModel.getProxyPassword());
      props.put(LOGIN_PROXY_PASSWORD_PROPERTY, encryptedPasswd);

      // The client node is written before the login node. Each store method logs and swallows its
      // own failure, so one failing does not stop the other.
      storeClientPreferences(props);
      storeLoginPreferences(loginModel);
   }

   private void storeClientPreferences(Properties clientProperties) {
      if (clientProperties != null) {
         try {
            Preferences prefs = getClientPreferences();
            Iterator<Map.Entry<Object, Object>> iter = clientProperties.entrySet().iterator();
            while (iter.hasNext()) {
               Map.Entry<Object, Object> entry = iter.next();
               prefs.put((String)entry.getKey(), (String)entry.getValue());
            }
            prefs.sync();
         } catch (Exception x) {
            logger.warn("Error storing client properties", x);
         }
      }
   }

   private void storeLoginPreferences(LoginModel loginModel) {
      try {
         Preferences loginPrefs = getLoginPreferences();
         // Clearing first drops customers no longer in the model. Only this node's keys are
         // removed, not those of the parent client node.
         loginPrefs.clear();

         ListModel<LoginSettings> listModel = loginModel.getAvailableCustomers();
         for (int i = 0; i < listModel.getSize(); i++) {
            LoginSettings loginSettings = listModel.getElementAt(i);
            // Only LOGIN entries whose URL is not turned into null by trimNoVoid are persisted.
            if (loginSettings.getType() == LoginSettings.LoginType.LOGIN) {
               String serverUrl = StringUtils.trimNoVoid(loginSettings.getServerUrl());
               if (serverUrl != null) {
                  // Names are joined with a trailing separator, so [alice, bob] becomes
                  // "alice;bob;", the form fillAvailableCustomers splits.
                  StringBuffer sb = new StringBuffer();
                  for (String user : loginSettings.getUserNames()) {
                     sb.append(user);
                     sb.append(';');
                  }
                  loginPrefs.put(serverUrl, sb.toString());
               }
            }
         }

         // This is written after the loop, so for the current server URL the stored value becomes
         // the current user name alone, replacing any list written above.
         String customerUrl = StringUtils.trimNoVoid(loginModel.getCustomerURL());
         String username = loginModel.getUsername();
         if (customerUrl != null && username != null) {
            loginPrefs.put(customerUrl, username);
         }
         loginPrefs.sync();
      } catch (Exception x) {
         logger.warn("Error storing login information", x);
      }
   }
}
