package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.onEdt;
import static com.melmetra.login.StandIns.texts;
import static com.melmetra.login.StandIns.type;
import static com.melmetra.login.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.util.StringUtils;

import org.junit.jupiter.api.Test;

/**
 * Job 4: a wrong password, an unknown user and an empty field are refused; the window says so and
 * stays open.
 */
class LoginRefusedIT
{
   @Test
   void refusedLoginsKeepTheWindowOpen() throws Exception
   {
      final LoginFrame frame = StandIns.startLoader(StandIns.server() + "orgX", "alice", "Wrong123");
      // The window wraps the message as HTML at 60 characters, so the expected text is wrapped the
      // same way before it is compared.
      final String failed = StringUtils.splitByMaxCharsHtml(60, I18N.translate("Authentication.Error.LoginFailed"));
      login(frame, failed);

      type(frame, "tf_user", "nobody");
      type(frame, "pf_password", "Alice123");
      login(frame, failed);

      // No click follows: emptying the password field alone must bring up the hint.
      type(frame, "pf_password", "");
      assertTrue(onEdt(() -> texts(frame)).contains(I18N.translate("LoginDialog.PasswordNotEmpty")));
      assertTrue(frame.isShowing());
      // A refused login must not end the loader, so no exit code may have been recorded.
      assertTrue(StandIns.EXITS.isEmpty(), "the loader exited");
   }

   /** clicks Login and waits until the login has ended with this status in the window */
   private static void login(final LoginFrame frame, final String status) throws Exception
   {
      click(frame, I18N.translate("LoginDialog.Login"));
      // The wait also requires the glass pane to be hidden, so the next step cannot begin while
      // this login is still busy.
      waitFor(() -> texts(frame).contains(status) && !frame.getGlassPane().isVisible());
   }
}
