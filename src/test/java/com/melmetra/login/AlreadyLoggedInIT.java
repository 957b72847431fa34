package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.onEdt;
import static com.melmetra.login.StandIns.texts;
import static com.melmetra.login.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.awt.Dialog;

import org.junit.jupiter.api.Test;

/**
 * Job 5: bob is logged in on another host. Cancel in the "already logged in" dialog returns to the
 * window; "log off" ends the other session and the login goes on to the client start.
 */
class AlreadyLoggedInIT
{
   @Test
   void logOffEndsTheOtherSessionAndTheLoginGoesOn() throws Exception
   {
      final LoginFrame frame = StandIns.startLoader(StandIns.server() + "orgX", "bob", "Bob12345");
      click(frame, I18N.translate("LoginDialog.Login"));
      final Dialog dialog = StandIns.waitForDialog();
      // The message names both the user and the host holding the other session, as the server
      // reports it.
      assertTrue(onEdt(() -> texts(dialog)).contains(I18N.translate("LoginDialog.AlreadyLoggedIn.info_message", "bob", "otherhost")));
      click(dialog, I18N.translate("Basic.Cancel"));
      // The glass pane covers the frame while a login runs. Waiting for it to go ensures the next
      // click reaches the Login button.
      waitFor(() -> !dialog.isShowing() && !frame.getGlassPane().isVisible());
      assertTrue(frame.isShowing());
      // Cancel must leave the loader running with its window open.
      assertTrue(StandIns.EXITS.isEmpty(), "the loader exited");

      click(frame, I18N.translate("LoginDialog.Login"));
      click(StandIns.waitForDialog(), I18N.translate("LoginDialog.AlreadyLoggedIn.log_off_action", "bob"));
      // Exit code 0 comes after the client start; the client's log line shows which user it ran
      // for.
      assertEquals(0, StandIns.waitForExit());
      final String line = StandIns.read(StandIns.clientLog(StandIns.userDataDir().resolve("work"), "1.0.0.0"));
      assertTrue(line.contains(" user=bob "), line);
   }
}
