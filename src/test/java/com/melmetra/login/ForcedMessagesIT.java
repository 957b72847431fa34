package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.login;
import static com.melmetra.login.StandIns.shows;
import static com.melmetra.login.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.awt.Dialog;

import org.junit.jupiter.api.Test;

/**
 * Job 9: the server's forced messages: ERROR stops the login, WARNING asks and Cancel stops it, INFO
 * is shown and the login goes on to the client start.
 */
class ForcedMessagesIT
{
   @Test
   void errorAndCancelledWarningStopInfoGoesOn() throws Exception
   {
      final String server = StandIns.server();
      final LoginFrame frame = StandIns.startLoader();
      login(frame, server + "msgError", "alice", "Alice123");
      // An ERROR message offers only OK and stops the login; the window stays.
      answer(frame, "Closed", "Logins are closed today.", I18N.translate("Basic.Ok"));
      login(frame, server + "msgWarning", "alice", "Alice123");
      // A WARNING answered with Cancel stops the login as well.
      answer(frame, "Test system", "This is a test system. Continue?", I18N.translate("Basic.Cancel"));
      // Neither stopped login may end the loader.
      assertTrue(StandIns.EXITS.isEmpty(), "the loader exited");

      login(frame, server + "msgInfo", "alice", "Alice123");
      final Dialog info = StandIns.waitForDialog();
      assertEquals("Maintenance", info.getTitle());
      assertTrue(shows(info, "The server will be maintained tonight."));
      // After INFO's OK the login goes on, the client starts, and the loader exits with 0.
      click(info, I18N.translate("Basic.Ok"));
      assertEquals(0, StandIns.waitForExit());
   }

   /** the message dialog of the server's message, answered with this button; the window stays */
   private static void answer(final LoginFrame frame, final String title, final String message, final String button) throws Exception
   {
      final Dialog dialog = StandIns.waitForDialog();
      assertEquals(title, dialog.getTitle());
      assertTrue(shows(dialog, message));
      click(dialog, button);
      // The next login click is taken only once the glass pane is gone.
      waitFor(() -> !dialog.isShowing() && !frame.getGlassPane().isVisible());
   }
}
