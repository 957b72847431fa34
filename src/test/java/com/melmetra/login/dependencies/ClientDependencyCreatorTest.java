package com.melmetra.login.dependencies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The dependency set that the loader writes into a working directory (createProperties) reads back
 * (create) with its twelve classpath jars and JVM arguments in their order: the classpath order
 * decides which class wins.
 */
class ClientDependencyCreatorTest {

   @Test
   void numberedKeysReadBackInTheirOrder() throws Exception {
      List<FileDependency> jars = new ArrayList<>();
      List<String> jvmArguments = new ArrayList<>();
      // Twelve entries give two-digit numbers. Keys compared as text would put 10 and 11 between 1
      // and 2, and the order checks below would fail.
      for (int i = 0; i < 12; i++) {
         FileDependency jar = new FileDependency();
         jar.setFilename("jar" + i + ".jar");
         jars.add(jar);
         jvmArguments.add("-Dargument=" + i);
      }
      ClientDependencies written = new ClientDependencies();
      written.setClientVersion("1.0.0.0");
      written.setMainClassname("Main");
      written.setClasspathJars(jars);
      written.setJvmParameters(jvmArguments);

      ClientDependencies read = ClientDependencyCreator.create(ClientDependencyCreator.createProperties(written), null, "repository");
      // Only filenames are compared, in their order; the other FileDependency fields play no part
      // here.
      assertEquals(jars.stream().map(FileDependency::getFilename).collect(Collectors.toList()),
            read.getClasspathJars().stream().map(FileDependency::getFilename).collect(Collectors.toList()));
      assertEquals(jvmArguments, read.getJvmParameters());
   }
}
