package com.melmetra.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Jobs 2 and 3: a command-line login to the MELMETRA organisations in HASH (orgX) and ASYMMETRIC
 * (orgY) mode downloads the client, starts it through the launcher, and the loader exits 0.
 */
class LoginIT
{
   @ParameterizedTest
   @ValueSource(strings = {"orgX", "orgY"})
   void loginStartsClientThroughLauncher(final String org, @TempDir final Path installationDir) throws Exception
   {
      final Process loader = StandIns.launch(installationDir, "-h", StandIns.server() + org, "-u", "alice", "-p", "Alice123", "-autologin");
      assertTrue(loader.waitFor(120, TimeUnit.SECONDS), "loader still running");
      // The supplier reads loader.log only when the assertion fails, so a failure shows the
      // loader's own log.
      assertEquals(0, loader.exitValue(), () -> StandIns.read(installationDir.resolve("loader.log")));

      final Path work = StandIns.launchedWorkDir(installationDir);
      assertTrue(Files.isRegularFile(work.resolve("lib/client.jar")));
      assertTrue(Files.isRegularFile(work.resolve(StandIns.versionDir("1.0.0.0") + "/" + StandIns.clientProperties())));
      final String line = StandIns.read(StandIns.clientLog(work, "1.0.0.0"));
      assertTrue(line.contains("MELMETRA sessionId=true key=true start=process user=alice url=" + StandIns.server() + org), line);
   }
}
