package com.melmetra.login.frame;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One entry of the saved-logins combo: a stored login (server URL and the user names used with it)
 * or one of the two pseudo entries "new login" and "delete login", which have an empty URL and no
 * user names.
 */
public class LoginSettings {

   /**
    * All pseudo entries of one type compare equal, since they share the type and the empty URL.
    */
   public enum LoginType {
      LOGIN, NEW_LOGIN, DELETE_LOGIN
   }

   private final LoginType type;
   private final String serverUrl;
   private final List<String> userNames;

   /**
    * Instances come only from the factories below; the fields are final, but the user name list is
    * the caller's own object.
    */
   private LoginSettings(LoginType type, String serverUrl, List<String> userNames) {
      this.type = type;
      this.serverUrl = serverUrl;
      this.userNames = userNames;
   }

   /**
    * The list is kept, not copied.
    */
   public static LoginSettings createLoginSettings(String serverUrl, List<String> userNames) {
      return new LoginSettings(LoginType.LOGIN, serverUrl, userNames);
   }

   /**
    * A login without user names; as equality ignores the user names, it also serves as lookup key
    * for the stored login of that URL.
    */
   public static LoginSettings createLoginSettings(String serverUrl) {
      return createLoginSettings(serverUrl, Collections.<String>emptyList());
   }

   public static LoginSettings createNewLoginSettings() {
      return new LoginSettings(LoginType.NEW_LOGIN, "", Collections.<String>emptyList());
   }

   public static LoginSettings createDeleteLoginSettings() {
      return new LoginSettings(LoginType.DELETE_LOGIN, "", Collections.<String>emptyList());
   }

   public LoginType getType() {
      return this.type;
   }

   public String getServerUrl() {
      return this.serverUrl;
   }

   public List<String> getUserNames() {
      return this.userNames;
   }

   /**
    * Equal when type and server URL are equal; the user names do not count.
    */
   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof LoginSettings)) {
         return false;
      }
      LoginSettings other = (LoginSettings) obj;
      return this.type == other.type && Objects.equals(this.serverUrl, other.serverUrl);
   }

   @Override
   public int hashCode() {
      // Hashes the same two fields that equals compares, so equal entries always get equal hash
      // codes.
      return Objects.hash(this.type, this.serverUrl);
   }

   @Override
   public String toString() {
      // Pseudo entries print as an empty string, so a list shows them blank unless a renderer
      // replaces the text, as the LoginView renderer does.
      return this.serverUrl;
   }
}
