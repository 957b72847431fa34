/*
 * Drives one loader window through the server's patch decisions, each picked by a case name
 * appended to the server URL. For four cases the answer helper checks each dialog's message,
 * presses the given button and waits for it to close, and the loop waits for the login to end
 * before starting the next, with no exit allowed. A fifth login accepts the optional patch: both
 * downloaded files must then match the source patches byte for byte, and the restart dialog's OK
 * must end the process with code 0.
 */
package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.login;
import static com.melmetra.login.StandIns.shows;
import static com.melmetra.login.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.util.MelmetraFormatUtils;

import java.awt.Dialog;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Job 10: the server's patch decision for this loader (1.0.0.0). Too old for a patch (-1), too new
 * (-2) and no mandatory patch (-3) stop with their message; a declined mandatory patch (1) stops;
 * a confirmed patch (2) downloads the chain into updates/, shows the restart message and exits.
 */
class LoaderPatchIT
{
   @Test
   void patchDecisionsStopOrDownloadAndExit() throws Exception
   {
      final String server = StandIns.server();
      final Path updates = StandIns.INSTALLATION_DIR.resolve("updates");
      // Removes files left by an earlier run, so the byte comparisons at the end can only pass on
      // files this login downloaded.
      Files.deleteIfExists(updates.resolve("patch_0.zip"));
      Files.deleteIfExists(updates.resolve("patch_1.zip"));
      final Path patch1 = Paths.get(System.getProperty("stub.data"), "patches", "loader-patch-1.0.0.1.zip");
      final Path patch2 = patch1.resolveSibling("loader-patch-1.0.0.2.zip");
      // the size the question names: both patches
      final String size = MelmetraFormatUtils.formatSize(Files.size(patch1) + Files.size(patch2));
      final String ok = I18N.translate("Basic.Ok");
      // Each row holds the case name and the expected message; the mandatory row adds the failure
      // message that follows once the patch is declined.
      final String[][] stops = {
            {"patchTooOld", I18N.translate("ClientLoader.patch.too_old_for_patch", "1.0.0.1")},
            {"patchTooNew", I18N.translate("ClientLoader.patch.too_new", "0.9.0.0")},
            {"patchMissing", I18N.translate("ClientLoader.patch.too_old_no_patch_available", "1.0.0.0")},
            {"patchMandatory", I18N.translate("ClientLoader.patch.mandatory", "1.0.0.2", size), I18N.translate("ClientLoader.patch.mandatory.failed")}};
      final LoginFrame frame = StandIns.startLoader();
      for (String[] stop : stops)
      {
         login(frame, server + stop[0], "alice", "Alice123");
         // Two-element rows are acknowledged with OK; the three-element row declines the mandatory
         // patch with Cancel.
         answer(stop[1], stop.length == 2 ? ok : I18N.translate("Basic.Cancel"));
         if (stop.length == 3)
         {
            answer(stop[2], ok);
         }
         // The hidden glass pane marks the end of this login, so the next one starts on an idle
         // window.
         waitFor(() -> !frame.getGlassPane().isVisible());
      }
      assertTrue(StandIns.EXITS.isEmpty(), "the loader exited");

      login(frame, server + "patchPossible", "alice", "Alice123");
      answer(I18N.translate("ClientLoader.patch.optional", "1.0.0.2", size), ok);
      final Dialog restart = StandIns.waitForDialog();
      assertTrue(shows(restart, I18N.translate("ClientLoader.patch.restart")));
      assertArrayEquals(Files.readAllBytes(patch1), Files.readAllBytes(updates.resolve("patch_0.zip")));
      assertArrayEquals(Files.readAllBytes(patch2), Files.readAllBytes(updates.resolve("patch_1.zip")));
      click(restart, ok);
      assertEquals(0, StandIns.waitForExit());
   }

   /** the next dialog shows this message; it is answered with this button */
   private static void answer(final String message, final String button) throws Exception
   {
      final Dialog dialog = StandIns.waitForDialog();
      assertTrue(shows(dialog, message), message);
      click(dialog, button);
      waitFor(() -> !dialog.isShowing());
   }
}
