/*
 * Holds the login form's state: the selected login entry, URL, credentials, locale, proxy settings
 * and the list model of stored logins. Most setters go through setValueAndFireEvent, so listeners
 * such as the login frame see each change; the forceDownloadDependenciesPossible flag and the
 * available list fire nothing. setSelectedCustomer derives the URL and user name from the entry's
 * type and always clears the password, and both initSelectedCustomer and remove use it to apply
 * their chosen entry. setAvailableCustomers must run before initSelectedCustomer or remove, which
 * use the list model without a null check.
 */
package com.melmetra.login.frame;

import com.melmetra.login.SupportedLocale;
import com.melmetra.login.ui.dialog.DialogModel;
import com.melmetra.login.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class LoginModel extends DialogModel {

   public static final String PROPERTYNAME_CUSTOMER_URL = "customerURL";
   public static final String PROPERTYNAME_SELECTED_CUSTOMER = "selectedCustomer";
   public static final String PROPERTYNAME_AVAILABLE_CUSTOMERS = "availableCustomers";
   public static final String PROPERTYNAME_USERNAME = "username";
   public static final String PROPERTYNAME_PASSWORD = "password";
   public static final String PROPERTYNAME_SUPPORTED_LOCALE = "supportedLocale";

   public static final String PROPERTYNAME_PROXY_NEEDED = "proxyNeeded";
   public static final String PROPERTYNAME_PROXY_URL = "proxyUrl";
   public static final String PROPERTYNAME_PROXY_PORT = "proxyPort";
   public static final String PROPERTYNAME_PROXY_AUTHENTICATION_NEEDED = "proxyAuthenticationNeeded";
   public static final String PROPERTYNAME_PROXY_USER = "proxyUser";
   public static final String PROPERTYNAME_PROXY_PASSWORD = "proxyPassword";
   public static final String PROPERTYNAME_FORCE_DOWNLOAD_DEPENDENCIES = "forceDownloadDependencies";


   private LoginSettings selectedCustomer;
   private String customerURL;
   private String username;
   private String password;
   private SupportedLocale supportedLocale;

   private boolean proxyNeeded;
   private String proxyUrl;
   private Integer proxyPort;
   private boolean proxyAuthenticationNeeded;
   private String proxyUser;
   private String proxyPassword;
   private AvailableLoginSettingsListModel availableListModel;
   private boolean forceDownloadDependencies;
   private boolean forceDownloadDependenciesPossible;

   /**
    * Returns the first stored user name for the login whose server URL equals url, or an empty
    * string when there is no list, no match or no names.
    */
   public String getUsernameForUrl(String url) {
      if (this.availableListModel != null) {
         LoginSettings ls = this.availableListModel.find(url);
         if (ls != null) {
            List<String> users = ls.getUserNames();
            if (users != null && users.size() > 0) {
               return users.get(0);
            }
         }
      }
      return "";
   }


   public ListModel<LoginSettings> getAvailableCustomers() {
      return this.availableListModel;
   }

   public void setAvailableCustomers(List<LoginSettings> availableCustomers) {
      // The list model sorts the given list in place and keeps it as its backing store; no
      // property event is fired here.
      this.availableListModel = new AvailableLoginSettingsListModel(availableCustomers);
   }

   public String getCustomerURL() {
      return this.customerURL;
   }

   public void setCustomerURL(String customerURL) {
      this.setValueAndFireEvent(PROPERTYNAME_CUSTOMER_URL, customerURL);
   }

   public String getUsername() {
      return this.username;
   }

   public void setUsername(String username) {
      this.setValueAndFireEvent(PROPERTYNAME_USERNAME, username);
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.setValueAndFireEvent(PROPERTYNAME_PASSWORD, password);
   }

   public void setSupportedLocale(SupportedLocale locale) {
      this.setValueAndFireEvent(PROPERTYNAME_SUPPORTED_LOCALE, locale);
   }

   public SupportedLocale getSupportedLocale() {
      return this.supportedLocale;
   }

   public boolean isProxyNeeded() {
      return this.proxyNeeded;
   }

   public void setProxyNeeded(boolean proxyNeeded) {
      this.setValueAndFireEvent(PROPERTYNAME_PROXY_NEEDED, proxyNeeded);
   }

   public String getProxyUrl() {
      return this.proxyUrl;
   }

   public void setProxyUrl(String proxyUrl) {
      this.setValueAndFireEvent(PROPERTYNAME_PROXY_URL, proxyUrl);
   }

   public Integer getProxyPort() {
      return this.proxyPort;
   }

   public void setProxyPort(Integer proxyPort) {
      this.setValueAndFireEvent(PROPERTYNAME_PROXY_PORT, proxyPort);
   }

   public boolean isProxyAuthenticationNeeded() {
      return this.proxyAuthenticationNeeded;
   }

   public void setProxyAuthenticationNeeded(boolean proxyAuthenticationNeeded) {
      this.setValueAndFireEvent(PROPERTYNAME_PROXY_AUTHENTICATION_NEEDED, proxyAuthenticationNeeded);
   }

   public String getProxyUser() {
      return this.proxyUser;
   }

   public void setProxyUser(String proxyUser) {
      this.setValueAndFireEvent(PROPERTYNAME_PROXY_USER, proxyUser);
   }

   public String getProxyPassword() {
      return this.proxyPassword;
   }

   public void setProxyPassword(String proxyPassword) {
      this.setValueAndFireEvent(PROPERTYNAME_PROXY_PASSWORD, proxyPassword);
   }

   public boolean isForceDownloadDependencies() {
      return this.forceDownloadDependencies;
   }

   public void setForceDownloadDependencies(boolean forceDownloadDependencies) {
      this.setValueAndFireEvent(PROPERTYNAME_FORCE_DOWNLOAD_DEPENDENCIES, forceDownloadDependencies);
   }

   public boolean isForceDownloadDependenciesPossible() {
      return this.forceDownloadDependenciesPossible;
   }

   public void setForceDownloadDependenciesPossible(boolean forceDownloadDependenciesPossible) {
      this.forceDownloadDependenciesPossible = forceDownloadDependenciesPossible;
   }

   /**
    * A non-blank URL becomes the selection, stored with the given user if it is not already
    * present. Otherwise the first entry is chosen when stored logins exist, meaning a size above
    * 2, and a fresh new-login entry when none do.
    */
   public void initSelectedCustomer(String serverUrl, String loginUsername, String password) {
      LoginSettings selectedLS = null;
      if (StringUtils.trimNoVoid(serverUrl) != null) {
         List<String> userList = new ArrayList<>(1);
         userList.add(loginUsername);
         LoginSettings ls = LoginSettings.createLoginSettings(serverUrl, userList);
         // Equality decides presence; when an equal entry already exists, the newly built object
         // is still selected but is not added.
         if (!this.availableListModel.contains(ls)) {
            this.availableListModel.add(ls);
         }
         selectedLS = ls;
      }
      if (selectedLS == null && this.availableListModel.getSize() > 2) {
         selectedLS = this.availableListModel.getElementAt(0);
      } else if (selectedLS == null) {
         selectedLS = LoginSettings.createNewLoginSettings();
      }
      // Username and password are set after the selection because setSelectedCustomer overwrites
      // both.
      this.setSelectedCustomer(selectedLS);
      this.setUsername(loginUsername);
      this.setPassword(password);
   }

   public void setSelectedCustomer(LoginSettings selectedCustomer) {
      // Read before the event fires, so the new-login case can prefill from the old entry.
      LoginSettings previousSelected = this.getSelectedCustomer();
      this.setValueAndFireEvent(PROPERTYNAME_SELECTED_CUSTOMER, selectedCustomer);
      // The frame's selection listener runs inside the event fired above, so the values set below
      // override anything it set; selectedCustomer must be non-null.
      switch (selectedCustomer.getType()) {
         case NEW_LOGIN:
            // Example: if the previous entry had URL u and users [a, b], choosing new login sets
            // URL u and username a.
            if (previousSelected != null) {
               this.setCustomerURL(previousSelected.getServerUrl());
               this.setUsername(this.getUsernameForUrl(previousSelected.getServerUrl()));
            } else {
               this.setCustomerURL("");
               this.setUsername("");
            }
            break;
         case DELETE_LOGIN:
            this.setCustomerURL("");
            this.setUsername("");
            break;
         case LOGIN:
            this.setCustomerURL(selectedCustomer.getServerUrl());
            this.setUsername(this.getUsernameForUrl(selectedCustomer.getServerUrl()));
            break;
      }
      // The password is cleared on every selection, whatever the entry's type.
      this.setPassword("");
   }


   public LoginSettings getSelectedCustomer() {
      return this.selectedCustomer;
   }

   /**
    * After removal the first stored login is selected; with none left (size 2 means only the fixed
    * entries) a blank login is selected.
    */
   public void remove(String url) {
      this.availableListModel.remove(url);
      if (this.availableListModel.getSize() > 2) {
         this.setSelectedCustomer(this.availableListModel.getElementAt(0));
      } else {
         this.setSelectedCustomer(LoginSettings.createLoginSettings(""));
      }
   }

}
