package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Jobs 15 and 22: closing the window while the JRE bundle downloads (the stand-in serves it in
 * about 20 s here) and choosing "Exit" ends the loader without leaving a partial JRE directory,
 * which the next start would take for a complete one.
 */
class CloseDuringDownloadIT
{
   @Test
   void exitDuringTheJreDownloadLeavesNoPartialJre() throws Exception
   {
      final String orgJ = StandIns.server() + "orgJ";
      final long jreSize = Files.size(Paths.get(System.getProperty("stub.repository"), "jre.zip"));
      // At size/20 bytes per second the download lasts about 20 s; for a 40 MB bundle that is 2
      // MB/s. This leaves time to close the window mid-download.
      System.setProperty("stub.bytesPerSecond", Long.toString(jreSize / 20));
      final LoginFrame frame = StandIns.startLoader(orgJ, "alice", "Alice123");
      click(frame, I18N.translate("LoginDialog.Login"));
      final Path jre = StandIns.userDataDir().resolve("work/jre/" + StandIns.versionDir("17-stub"));
      // Once the directory exists, the download has started and its contents are incomplete.
      StandIns.waitFor(() -> Files.isDirectory(jre));

      StandIns.closeAndAnswer(frame, I18N.translate("Exit"));
      assertEquals(0, StandIns.waitForExit());
      // Exit must remove the partial directory, or the next start would take it for a complete
      // JRE.
      assertFalse(Files.exists(jre));
   }
}
