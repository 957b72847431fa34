/*
 * Runs the loader twice as a process, each time in its own temporary installation folder. The
 * first run logs into an organisation whose server names a JRE bundle, then reads from the client
 * log which java started the client. The second fills the repository folders with files, runs
 * --cleanRepositories, and requires those folders to be gone while an empty conf folder stays.
 */
package com.melmetra.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 22: the JRE bundle the server names is downloaded, unzipped and runs the client. Job 17:
 * "--cleanRepositories" deletes the lib, jre, webrenderer and version folders and exits 0.
 */
class RepositoryIT
{
   @Test
   void clientRunsOnTheJreBundleOfTheServer(@TempDir final Path installationDir) throws Exception
   {
      final Process loader = StandIns.launch(installationDir, "-h", StandIns.server() + "orgJ", "-u", "alice", "-p", "Alice123", "-autologin");
      assertTrue(loader.waitFor(120, TimeUnit.SECONDS), "loader still running");
      assertEquals(0, loader.exitValue(), () -> StandIns.read(installationDir.resolve("loader.log")));

      final Path work = StandIns.launchedWorkDir(installationDir);
      final String line = StandIns.read(StandIns.clientLog(work, "1.0.0.0"));
      // The java path must be the unzipped bundle's folder under jre and must end the logged line,
      // so a longer path would not match.
      assertTrue(line.contains("start=process") && line.contains(" java=" + work.resolve("jre/" + StandIns.versionDir("17-stub")) + System.lineSeparator()), line);
   }

   @Test
   void cleanRepositoriesDeletesTheRepositoriesAndExits(@TempDir final Path installationDir) throws Exception
   {
      final Path work = StandIns.launchedWorkDir(installationDir);
      // Besides the folders in the launched work folder, the list holds a lib folder and an older
      // version folder under installationDir/work.
      final List<Path> cleaned = List.of(work.resolve("lib"), work.resolve("jre"), work.resolve("webrenderer"), work.resolve(StandIns.versionDir("1.0.0.0")),
            installationDir.resolve("work/lib"), installationDir.resolve("work/0.9.0.0-x86"));
      for (Path dir : cleaned)
      {
         Files.createDirectories(dir);
         // Each folder gets a file, so only a deletion that also removes contents passes.
         Files.writeString(dir.resolve("file"), "content");
      }
      Files.createDirectories(work.resolve("conf"));

      final Process loader = StandIns.launch(installationDir, "--cleanRepositories");
      assertTrue(loader.waitFor(60, TimeUnit.SECONDS), "loader still running");
      assertEquals(0, loader.exitValue(), () -> StandIns.read(installationDir.resolve("loader.log")));
      for (Path dir : cleaned)
      {
         assertFalse(Files.exists(dir), dir::toString);
      }
      // conf must survive, so the cleaning removes only the repository folders.
      assertTrue(Files.isDirectory(work.resolve("conf")));
   }
}
