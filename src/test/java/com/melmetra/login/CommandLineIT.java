/*
 * Runs the loader's command-line login in two argument forms, each in its own directory under the
 * temporary one. Every launch must exit with 0 and leave a client log line that carries the
 * session arguments. A third start, with a revoked token, must show the failure dialog and exit
 * with 0 after OK.
 */
package com.melmetra.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.i18n.I18N;

import java.awt.Dialog;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 8: "url user password -autologin" and "-h/-u/-t -autologin" log in without a click and start
 * the client; a token login that fails shows the error and the loader exits.
 */
class CommandLineIT
{
   @Test
   void autologinStartsClientAndFailedTokenExits(@TempDir final Path dir) throws Exception
   {
      final String orgX = StandIns.server() + "orgX";
      assertStartsClient(dir.resolve("positional"), orgX, "alice", "Alice123", "-autologin");
      assertStartsClient(dir.resolve("token"), "-h", orgX, "-u", "alice", "-t", "alice-token-1", "-autologin");

      StandIns.startLoader("-h", orgX, "-u", "alice", "-t", "revoked-token", "-autologin");
      final Dialog dialog = StandIns.waitForDialog();
      assertTrue(StandIns.shows(dialog, I18N.translate("LoginDialog.TokenLogin.Failed")));
      StandIns.click(dialog, I18N.translate("Basic.Ok"));
      assertEquals(0, StandIns.waitForExit());
   }

   /**
    * Launches one loader process with the given arguments and allows it 120 seconds. It then reads
    * the client log from that launch's working directory; a failed exit reports loader.log
    * instead.
    */
   private static void assertStartsClient(final Path dir, final String... args) throws Exception
   {
      final Process loader = StandIns.launch(dir, args);
      assertTrue(loader.waitFor(120, TimeUnit.SECONDS), "loader still running");
      assertEquals(0, loader.exitValue(), () -> StandIns.read(dir.resolve("loader.log")));
      final String line = StandIns.read(StandIns.clientLog(StandIns.launchedWorkDir(dir), "1.0.0.0"));
      assertTrue(line.contains("MELMETRA sessionId=true key=true start=process user=alice url=" + StandIns.server() + "orgX "), line);
   }
}
