package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.login;
import static com.melmetra.login.StandIns.shows;
import static com.melmetra.login.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.awt.Dialog;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Job 21: a login that fails after its session was created (the client jar's checksum does not
 * match) deletes the session; while the client is resolved the session is touched (every 10 s:
 * the stand-in serves the jar in about 12 s here).
 */
class SessionKeepAliveIT
{
   @Test
   void failedLoginDeletesSessionAndResolveKeepsItAlive() throws Exception
   {
      final String server = StandIns.server();
      // The session is created before the jar's checksum fails, so the failure happens after the
      // session exists.
      final LoginFrame frame = StandIns.startLoader(server + "badChecksum", "alice", "Alice123");
      click(frame, I18N.translate("LoginDialog.Login"));
      final Dialog dialog = StandIns.waitForDialog();
      assertTrue(shows(dialog, I18N.translate("ClientLoader.update.mandatory")));
      click(dialog, I18N.translate("Basic.Ok"));
      waitFor(() -> !dialog.isShowing() && !frame.getGlassPane().isVisible());
      // The trailing space matches the entry "alice <id>" and not a longer user name that begins
      // with alice.
      assertFalse(sessions(server + "badChecksum").contains("alice "));

      final long jarSize = Files.size(Paths.get(System.getProperty("stub.repository"), "client.jar"));
      // Throttled so the download takes about 12 s, e.g. a 1,200,000-byte jar at 100,000 bytes/s,
      // which lets at least one 10 s touch fall inside the resolve.
      System.setProperty("stub.bytesPerSecond", Long.toString(jarSize / 12));
      login(frame, server + "orgX", "alice", "Alice123");
      // "touches=[1-9]" means at least one touch, and (?s) lets .* span the list's lines.
      waitFor(() -> sessions(server + "orgX").matches("(?s).*alice \\S+ touches=[1-9].*"));
      assertEquals(0, StandIns.waitForExit());
   }

   /** the stand-in's list of the organisation's live sessions */
   private static String sessions(final String org) throws Exception
   {
      // The sessions list is served per organisation, under its URL.
      try (InputStream in = new URL(org + "/sessions").openStream())
      {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }
}
