/*
 * Drives carol's forced password change through the login window and the change dialog, in a fixed
 * order. A too-short new password must show the length message and keep OK disabled. A wrong old
 * password must bring back the server's refusal while the dialog stays open. Only the right old
 * password closes the dialog, and a login with the new password must end the loader with exit code
 * 0 and a client log line naming carol.
 */
package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.find;
import static com.melmetra.login.StandIns.onEdt;
import static com.melmetra.login.StandIns.texts;
import static com.melmetra.login.StandIns.type;
import static com.melmetra.login.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.util.StringUtils;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

/**
 * Job 6: carol must change her password (-4). The dialog checks the new password against the
 * server's directive and shows the server's refusal of a wrong old password; after the change she
 * logs in with the new password.
 */
class ChangePasswordIT
{
   @Test
   void changedPasswordLogsIn() throws Exception
   {
      final LoginFrame frame = StandIns.startLoader(StandIns.server() + "orgX", "carol", "Carol123");
      click(frame, I18N.translate("LoginDialog.Login"));
      final JDialog dialog = (JDialog) StandIns.waitForDialog();
      type(dialog, "tf_oldPassword", "Wrong123");
      type(dialog, "tf_newPassword", "short");
      // the directive's minimum length (8) comes from the server
      assertTrue(onEdt(() -> texts(dialog)).contains(I18N.translate("LocalClient.ChangePassword_errorMessage02", 8)));
      assertFalse(onEdt(() -> find(dialog, "btn_ok").isEnabled()));

      type(dialog, "tf_newPassword", "Newpass12");
      type(dialog, "pf_confirmPassword", "Newpass12");
      click(dialog, I18N.translate("Basic.Ok"));
      // The refusal is searched for in its form wrapped at 60 characters by splitByMaxChars,
      // because that wrapped string is what texts(dialog) must contain; the raw translation would
      // not match.
      final String failed = StringUtils.splitByMaxChars(60, I18N.translate("Authentication.Error.LoginFailed"));
      // Waiting for the glass pane to hide as well ensures the server round trip has finished
      // before the dialog is checked.
      waitFor(() -> texts(dialog).contains(failed) && !dialog.getGlassPane().isVisible());
      assertTrue(dialog.isShowing());

      type(dialog, "tf_oldPassword", "Carol123");
      click(dialog, I18N.translate("Basic.Ok"));
      waitFor(() -> !dialog.isShowing() && !frame.getGlassPane().isVisible());
      // The window's password field must be empty after the change, so the new password at the
      // next step is typed into a blank field.
      assertEquals("", onEdt(() -> new String(((JPasswordField) find(frame, "pf_password")).getPassword())));

      type(frame, "pf_password", "Newpass12");
      click(frame, I18N.translate("LoginDialog.Login"));
      assertEquals(0, StandIns.waitForExit());
      final String line = StandIns.read(StandIns.clientLog(StandIns.userDataDir().resolve("work"), "1.0.0.0"));
      assertTrue(line.contains(" user=carol "), line);
   }
}
