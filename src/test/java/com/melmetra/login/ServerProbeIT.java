/*
 * Logs in from one window to three servers that must fail. Each failure is answered by a dialog
 * whose message is checked and then closed with OK, and the window stays open with no exit. A
 * final login to an organisation that redirects must end with code 0 and a client log whose url is
 * the typed address and whose server is the redirect's target.
 */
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
 * Job 20: an unreachable server, a web site that is no login server and an old SOAP server each
 * give their message and the window stays; a 302 redirect is followed to the login server.
 */
class ServerProbeIT
{
   @Test
   void probeNamesEachFailureAndFollowsRedirect() throws Exception
   {
      final String server = StandIns.server();
      // With no server on the free port, the login cannot connect.
      final String unreachable = "http://127.0.0.1:" + StandIns.freePort() + "/orgX";
      final String[][] cases = {
            {unreachable, I18N.translate("LoginDialog.Login_ConnectException", unreachable)},
            {server + "orgW", I18N.translate("LoginDialog.Login_NoMelmetraServer")},
            {server + "orgS", I18N.translate("ClientLoader.server_too_old")}};
      final LoginFrame frame = StandIns.startLoader();
      for (String[] c : cases)
      {
         login(frame, c[0], "alice", "Alice123");
         final Dialog dialog = StandIns.waitForDialog();
         assertTrue(shows(dialog, c[1]), c[0]);
         click(dialog, I18N.translate("Basic.Ok"));
         // Both the closed dialog and the hidden glass pane must be seen before the next login
         // starts.
         waitFor(() -> !dialog.isShowing() && !frame.getGlassPane().isVisible());
      }
      assertTrue(StandIns.EXITS.isEmpty(), "the loader exited");

      login(frame, server + "orgR", "alice", "Alice123");
      assertEquals(0, StandIns.waitForExit());
      final String line = StandIns.read(StandIns.clientLog(StandIns.userDataDir().resolve("work"), "1.0.0.0"));
      assertTrue(line.contains(" url=" + server + "orgR server=" + server + "orgX "), line);
   }
}
