/*
 * Drives LoginValidator on a model that starts valid and changes one property per step. Each step
 * compares the first reported problem, rendered by problem(model) as "SEVERITY key text", with a
 * string built by the three-argument problem from the expected severity, property and translated
 * message. Because only the first message is compared, the steps also fix which check is reported
 * first when several fail.
 */
package com.melmetra.login.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melmetra.login.i18n.I18N;
import com.jgoodies.validation.ValidationResult;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The checks of the login window: each problem names the field it marks (validation key
 * "LoginModel.property") and its message.
 */
class LoginValidatorTest {

   private final LoginValidator validator = new LoginValidator();

   private static LoginModel completeLogin() {
      LoginModel model = new LoginModel();
      model.setAvailableCustomers(new ArrayList<LoginSettings>());
      model.initSelectedCustomer("https://one.example/alpha", "user", "pw");
      return model;
   }

   /**
    * Only the overall severity and the first message are rendered. An empty result gives "none".
    */
   private String problem(LoginModel model) {
      ValidationResult result = this.validator.validate(model);
      return result.isEmpty() ? "none" : result.getSeverity() + " " + result.get(0).key() + " " + result.get(0).formattedText();
   }

   private static String problem(String severity, String property, String messageKey) {
      return severity + " LoginModel." + property + " " + I18N.translate(messageKey);
   }

   @Test
   void serverUrlMustBeGivenWithProtocolExceptForDeleteEntry() {
      LoginModel model = completeLogin();
      assertEquals("none", problem(model));
      // A URL of only a blank is reported as empty, not as lacking a protocol.
      model.setCustomerURL(" ");
      assertEquals(problem("ERROR", "customerURL", "LoginDialog.UrlNotEmpty"), problem(model));
      model.setCustomerURL("one.example/alpha");
      assertEquals(problem("ERROR", "customerURL", "LoginDialog.ProtocolMissing"), problem(model));
      // The delete pseudo entry passes even though the URL still has no protocol.
      model.setSelectedCustomer(LoginSettings.createDeleteLoginSettings());
      assertEquals("none", problem(model));
   }

   @Test
   void proxyFieldsAreCheckedOnlyWhenTheProxyIsUsed() {
      LoginModel model = completeLogin();
      // A null port raises no problem while the proxy is off.
      model.setProxyPort(null);
      assertEquals("none", problem(model));

      model.setProxyNeeded(true);
      // The port is still null here, yet the URL problem is the one reported first.
      assertEquals(problem("ERROR", "proxyUrl", "LoginDialog.ProxyUrlNotEmpty"), problem(model));
      model.setProxyUrl("proxy.example ");
      assertEquals(problem("ERROR", "proxyUrl", "LoginDialog.ProxyUrlNoBlanksBeginOrEnd"), problem(model));
      model.setProxyUrl("proxy.example");
      assertEquals(problem("ERROR", "proxyPort", "LoginDialog.ProxyPortNotEmpty"), problem(model));
      // 65536 is one above the highest TCP port, 65535.
      model.setProxyPort(65536);
      assertEquals(problem("ERROR", "proxyPort", "LoginDialog.ProxyPortOutOfRange"), problem(model));
      model.setProxyPort(3128);
      assertEquals("none", problem(model));

      model.setProxyAuthenticationNeeded(true);
      // The proxy credential checks report warnings, not errors.
      assertEquals(problem("WARNING", "proxyUser", "LoginDialog.ProxyUserNotEmpty"), problem(model));
      model.setProxyUser("proxyuser");
      assertEquals(problem("WARNING", "proxyPassword", "LoginDialog.ProxyPasswordNotEmpty"), problem(model));
   }
}
