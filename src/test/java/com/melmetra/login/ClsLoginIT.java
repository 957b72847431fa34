package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.texts;
import static com.melmetra.login.StandIns.type;
import static com.melmetra.login.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.util.StringUtils;

import java.awt.Dialog;

import org.junit.jupiter.api.Test;

/**
 * Job 7: a CLS organisation (Basic auth) refuses the locked dave; carol must change her password
 * first, then logs in with the new one and the client starts with the CLS arguments.
 */
class ClsLoginIT
{
   @Test
   void lockedIsRefusedAndForcedChangeLeadsToClientStart() throws Exception
   {
      final String orgC = StandIns.server() + "orgC";
      final LoginFrame frame = StandIns.startLoader(orgC, "dave", "Dave1234");
      final String login = I18N.translate("LoginDialog.Login");
      click(frame, login);
      final String locked = StringUtils.splitByMaxCharsHtml(60, I18N.translate("Authentication.Error.ClsAccountLocked"));
      waitFor(() -> texts(frame).contains(locked) && !frame.getGlassPane().isVisible());

      type(frame, "tf_user", "carol");
      type(frame, "pf_password", "Carol123");
      click(frame, login);
      final Dialog dialog = StandIns.waitForDialog();
      type(dialog, "tf_oldPassword", "Carol123");
      type(dialog, "tf_newPassword", "Newpass12");
      type(dialog, "pf_confirmPassword", "Newpass12");
      click(dialog, I18N.translate("Basic.Ok"));
      waitFor(() -> !dialog.isShowing() && !frame.getGlassPane().isVisible());
      assertTrue(StandIns.EXITS.isEmpty(), "the loader exited");

      type(frame, "pf_password", "Newpass12");
      click(frame, login);
      assertEquals(0, StandIns.waitForExit());
      final String line = StandIns.read(StandIns.clientLog(StandIns.userDataDir().resolve("work"), "1.0.0.0"));
      assertTrue(line.contains("CLS password=true start=process user=carol url=" + orgC + " "), line);
   }
}
