/*
 * Uses the client jar's last-modified time as a marker. A time still equal to OLD means the jar
 * was reused, and any other time means it was written again. Command-line launches check plain
 * reuse and a download forced through loader.properties. A window login to orgU then checks that
 * closing the update dialog leaves the jar alone, and that the force download checkbox replaces it
 * and starts client 1.1.0.0.
 */
package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.find;
import static com.melmetra.login.StandIns.onEdt;
import static com.melmetra.login.StandIns.texts;
import static com.melmetra.login.StandIns.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 14: an installed client jar is reused, and downloaded again with
 * loader.force.client.download.dependencies or the force download checkbox; an installed older
 * client inside the server's min/max (orgU offers 1.1.0.0) offers the "update available" choice.
 */
class ForceDownloadIT
{
   /**
    * Any fixed past time works here, as long as it differs from the time a fresh download leaves
    * on the jar.
    */
   private static final FileTime OLD = FileTime.fromMillis(946684800000L);

   @Test
   void installedJarsAreReusedUnlessADownloadIsForced(@TempDir final Path dir) throws Exception
   {
      final Path work = StandIns.launchedWorkDir(dir);
      final Path jar = work.resolve("lib/client.jar");
      // This first launch installs the jar, so only later launches can show reuse.
      launchLogin(dir);
      Files.setLastModifiedTime(jar, OLD);
      launchLogin(dir);
      assertEquals(OLD, Files.getLastModifiedTime(jar));

      Files.writeString(dir.resolve("loader.properties"), "loader.force.client.download.dependencies=true\n");
      launchLogin(dir);
      assertNotEquals(OLD, Files.getLastModifiedTime(jar));
      // The properties file is removed so the window login runs without the forced setting, and
      // the jar goes back to OLD so that the next write can be detected.
      Files.delete(dir.resolve("loader.properties"));
      Files.setLastModifiedTime(jar, OLD);

      final LoginFrame frame = StandIns.startLoader(dir.resolve("home"));
      onEdt(() -> {
         ((JComboBox<?>) find(frame, "cbx_selector")).setSelectedIndex(1);
         return null;
      });
      type(frame, "tf_url", StandIns.server() + "orgU");
      type(frame, "pf_password", "Alice123");
      click(frame, I18N.translate("LoginDialog.Login"));
      final Dialog update = StandIns.waitForDialog();
      assertTrue(onEdt(() -> String.join(" ", texts(update))).contains(I18N.translate("LoginDialog.update_available")));
      assertTrue(onEdt(() -> texts(update)).containsAll(List.of(I18N.translate("LoginDialog.update_available.doNow"), I18N.translate("LoginDialog.update_available.doLater"))));
      onEdt(() -> {
         // A WINDOW_CLOSING event picks neither doNow nor doLater; the test then waits until the
         // window is usable again and expects the jar unchanged.
         update.dispatchEvent(new WindowEvent(update, WindowEvent.WINDOW_CLOSING));
         return null;
      });
      StandIns.waitFor(() -> !update.isShowing() && !frame.getGlassPane().isVisible());
      assertEquals(OLD, Files.getLastModifiedTime(jar));

      onEdt(() -> {
         ((AbstractButton) find(frame, "chk_forceDownloadDependencies")).doClick();
         return null;
      });
      type(frame, "pf_password", "Alice123");
      click(frame, I18N.translate("LoginDialog.Login"));
      assertEquals(0, StandIns.waitForExit());
      assertNotEquals(OLD, Files.getLastModifiedTime(jar));
      assertTrue(Files.isRegularFile(StandIns.clientLog(work, "1.1.0.0")));
   }

   private static void launchLogin(final Path dir) throws Exception
   {
      final Process loader = StandIns.launch(dir, "-h", StandIns.server() + "orgX", "-u", "alice", "-p", "Alice123", "-autologin");
      assertTrue(loader.waitFor(120, TimeUnit.SECONDS), "loader still running");
      assertEquals(0, loader.exitValue(), () -> StandIns.read(dir.resolve("loader.log")));
   }
}
