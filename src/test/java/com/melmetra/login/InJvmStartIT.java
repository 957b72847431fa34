package com.melmetra.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 18, 19 and 23: the loader starts the client in its own JVM, from its classpath in dev mode
 * and under Web Start, through a class loader over the downloaded jars with loader.properties.
 */
class InJvmStartIT
{
   private static final Path CLIENT_JAR = Paths.get(System.getProperty("stub.repository"), "client.jar");

   /** the loader's classpath with the client on it, as the README starts dev mode and Web Start */
   private static final List<String> LOADER_WITH_CLIENT = List.of("--add-exports=java.base/com.sun.crypto.provider=ALL-UNNAMED",
         "-cp", System.getProperty("loader.jar") + File.pathSeparator + CLIENT_JAR, ClientLoader.class.getName());

   @Test
   void devModeStartsTheClientFromTheLoaderClasspath(@TempDir final Path installationDir) throws Exception
   {
      // The mode flag goes before the login options.
      startClient(installationDir, LOADER_WITH_CLIENT, "-dev");
   }

   @Test
   void webStartStartsTheClientAfterItsVersionCheck(@TempDir final Path installationDir) throws Exception
   {
      // javafx.version: AWT then creates the application context that a Web Start runtime would
      final List<String> options = new ArrayList<>(List.of("-Djavawebstart.version=javaws-stub", "-Djavafx.version=stub"));
      // With javawebstart.version set, the loader takes its Web Start path, including the version
      // check.
      options.addAll(LOADER_WITH_CLIENT);
      startClient(installationDir, options);
   }

   @Test
   void loaderPropertiesStartTheDownloadedClientInTheLoaderJvm(@TempDir final Path installationDir) throws Exception
   {
      Files.createDirectories(installationDir.resolve("jars"));
      // A corrupt jar in the configured lib directory. With validation on, it must be replaced by
      // the repository's jar; a mismatch of -1 means the files are identical.
      Files.writeString(installationDir.resolve("jars/client.jar"), "a broken download");
      Files.writeString(installationDir.resolve("loader.properties"), String.join("\n", "loader.force.client.in.new.process=false",
            "loader.client.lib.directory=jars", "loader.repository.directory.order=InstallationDir",
            "loader.force.client.validate.dependencies=true", "loader.stream.dependencies.download=true"));

      startClient(installationDir, List.of("-jar", System.getProperty("loader.jar")));
      assertEquals(-1, Files.mismatch(CLIENT_JAR, installationDir.resolve("jars/client.jar")));
      // The client's properties file is written under work/ in the version directory of 1.0.0.0.
      assertTrue(Files.isRegularFile(installationDir.resolve("work/" + StandIns.versionDir("1.0.0.0") + "/" + StandIns.clientProperties())));
   }

   /**
    * Logs in from the command line and waits for the client's line in the loader's working
    * directory; then ends the loader, whose JVM the client now owns.
    */
   private static void startClient(final Path installationDir, final List<String> javaOptions, final String... mode) throws Exception
   {
      // The mode flag, if any, comes first, then the login options.
      final List<String> args = new ArrayList<>(List.of(mode));
      args.addAll(List.of("-h", StandIns.server() + "orgX", "-u", "alice", "-p", "Alice123", "-autologin"));
      final Process loader = StandIns.launch(installationDir, javaOptions, args.toArray(new String[0]));
      final Path log = installationDir.resolve("stub-client.log");
      try
      {
         // Polls every 100 ms for up to 1200 rounds (about 120 s). It stops early when the loader
         // dies or the client's line containing " java=" appears.
         for (int i = 0; i < 1200 && loader.isAlive() && !StandIns.read(log).contains(" java="); i++)
         {
            Thread.sleep(100);
         }
         final String line = StandIns.read(log);
         assertTrue(line.contains("MELMETRA sessionId=true key=true start=in-jvm user=alice url=" + StandIns.server() + "orgX"),
               () -> line + StandIns.read(installationDir.resolve("loader.log")));
      }
      finally
      {
         // The client keeps the loader's JVM alive, so the process is destroyed here even when the
         // assertion fails. Up to 30 s are allowed for it to end.
         loader.destroy();
         loader.waitFor(30, TimeUnit.SECONDS);
      }
   }
}
