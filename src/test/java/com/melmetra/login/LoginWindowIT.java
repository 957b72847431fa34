/*
 * Starts the loader in this JVM and checks that its undecorated window holds each named control,
 * the English texts and the version label. It then selects German in the language combo and
 * expects the button and labels to change. Component reads and writes go through onEdt, so they
 * run on the event thread.
 */
package com.melmetra.login;

import static com.melmetra.login.StandIns.find;
import static com.melmetra.login.StandIns.onEdt;
import static com.melmetra.login.StandIns.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1 and 12: the program's start opens the login window; choosing German switches its texts.
 */
class LoginWindowIT
{
   @Test
   void startShowsLoginWindowAndLanguageSwitchesTexts() throws Exception
   {
      final LoginFrame frame = StandIns.startLoader();
      assertTrue(frame.isUndecorated());
      for (String name : new String[] {"cbx_selector", "tf_url", "tf_user", "pf_password", "btn_login", "btn_abort", "cbx_language", "chk_proxyserver", "chk_forceDownloadDependencies"})
      {
         assertNotNull(find(frame, name), name);
      }
      assertEquals("Login", onEdt(() -> ((AbstractButton) find(frame, "btn_login")).getText()));
      assertTrue(onEdt(() -> texts(frame)).containsAll(List.of("User name", "Password", "Settings", "v" + LoaderVersionProperties.getVersionString())));

      // Setting the item in code fires the combo's listeners just as a user's choice would, and
      // that is what switches the texts.
      onEdt(() -> {
         ((JComboBox<?>) find(frame, "cbx_language")).setSelectedItem(SupportedLocale.DE_DE);
         return null;
      });
      assertEquals("Anmelden", onEdt(() -> ((AbstractButton) find(frame, "btn_login")).getText()));
      assertTrue(onEdt(() -> texts(frame)).containsAll(List.of("Benutzername", "Passwort", "Einstellungen")));
      // Disposing the frame closes the window the test opened.
      onEdt(() -> {
         frame.dispose();
         return null;
      });
   }
}
