/*
 * Covers two CLS logins against orgC. The first runs in one loader window: a locked account's
 * error must appear and the glass pane clear, then carol's forced change goes through the dialog
 * without ending the loader, and her login with the new password exits with 0 and logs the CLS
 * arguments. The second launches a separate loader process under a Latin-1 default charset and
 * logs in with a non-ASCII password through -autologin.
 */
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
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 7: a CLS organisation (Basic auth) refuses the locked dave; carol must change her password
 * first, then logs in with the new one and the client starts with the CLS arguments. A password
 * beyond ASCII logs in on a platform whose default charset is not UTF-8 as well.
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
      // The error is matched in the form that splitByMaxCharsHtml produces at width 60; the plain
      // translation would not be found among the window's texts.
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
      // EXITS must still be empty here, because the password change alone must not end the loader;
      // only the login at the next click may.
      assertTrue(StandIns.EXITS.isEmpty(), "the loader exited");

      type(frame, "pf_password", "Newpass12");
      click(frame, login);
      assertEquals(0, StandIns.waitForExit());
      final String line = StandIns.read(StandIns.clientLog(StandIns.userDataDir().resolve("work"), "1.0.0.0"));
      assertTrue(line.contains("CLS password=true start=process user=carol url=" + orgC + " "), line);
   }

   @Test
   void passwordBeyondAsciiLogsInOnALatin1Platform(@TempDir final Path installationDir) throws Exception
   {
      // The JVM option sets ISO-8859-1 as the launched loader's default charset. The password is
      // written with a Unicode escape, so the encoding of this source file cannot alter it.
      final Process loader = StandIns.launch(installationDir, List.of("-Dfile.encoding=ISO-8859-1", "-jar", System.getProperty("loader.jar")),
            "-h", StandIns.server() + "orgC", "-u", "mia", "-p", "M\u00fcller12", "-autologin");
      assertTrue(loader.waitFor(120, TimeUnit.SECONDS), "loader still running");
      // On a nonzero exit, the installation's loader.log becomes the assertion message.
      assertEquals(0, loader.exitValue(), () -> StandIns.read(installationDir.resolve("loader.log")));
      final String line = StandIns.read(StandIns.clientLog(StandIns.launchedWorkDir(installationDir), "1.0.0.0"));
      assertTrue(line.contains("CLS password=true start=process user=mia "), line);
   }
}
