/*
 * Points the static LoaderContext lib directories into a temporary root and checks their lookup
 * order. It then runs JarFileDependencyResolver through a ResolverContext whose download callback
 * records the file name and writes it as the file's content instead of fetching anything. The
 * helper resolve returns the first classpath entry that resolution produces. tearDown cleans up
 * the context and resets all five static settings to null, so the paths do not leak into later
 * tests in the same JVM.
 */
package com.melmetra.login.resolver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.ClientLoaderRepository;
import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.dependencies.FileDependency;
import com.melmetra.login.process.ClientProcess;
import com.melmetra.login.ui.dialog.GlassPaneInfoModel;
import com.melmetra.login.util.IOUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Where the loader looks for the client jars and where it puts downloaded ones.
 */
class RepositoryDirectoriesTest
{
    @TempDir
    Path root;

    private ResolverContext resolverContext;

    @AfterEach
    void tearDown()
    {
        // resolverContext is still null if the test failed before create.
        if (resolverContext != null)
        {
            resolverContext.cleanUp();
        }
        LoaderContext.initForcedLibDirPath(null);
        LoaderContext.initCommonUserLibDirPath(null);
        LoaderContext.initDefaultLibDirPath(null);
        LoaderContext.initUserLibDirPath(null);
        LoaderContext.initRepositoryDirectoryOrder(null);
    }

    @Test
    void jarsAreFoundInLookupOrderAndDownloadedIntoFirstWritablePlace() throws Exception
    {
        // the forced dir lies under a regular file: it can neither hold nor receive jars
        final Path blocked = Files.createFile(root.resolve("blocker")).resolve("lib");
        final Path common = Files.createDirectories(root.resolve("common/lib"));
        final Path inst = Files.createDirectories(root.resolve("inst/lib"));
        // The two a.jar copies have different contents, so their SHA-1 hashes differ and
        // validation can tell them apart.
        Files.write(common.resolve("a.jar"), "stale".getBytes(StandardCharsets.UTF_8));
        Files.write(inst.resolve("a.jar"), "good".getBytes(StandardCharsets.UTF_8));
        LoaderContext.initForcedLibDirPath(blocked);
        LoaderContext.initCommonUserLibDirPath(common);
        LoaderContext.initDefaultLibDirPath(inst);
        // The user dir is given as a path containing "..". getLibDirPaths still lists only three
        // entries, so this path does not add a duplicate of inst.
        LoaderContext.initUserLibDirPath(root.resolve("inst/../inst/lib"));
        LoaderContext.initRepositoryDirectoryOrder(Arrays.asList(ClientLoaderRepository.COMMON_APPDATA,
                ClientLoaderRepository.INSTALLATION_DIR, ClientLoaderRepository.USER_APPDATA));

        // forced first, then the configured order; the user dir is the installation dir again
        assertArrayEquals(new Path[] { blocked, common, inst }, LoaderContext.getLibDirPaths());

        final LoginContext loginContext = new LoginContext(null, null);
        loginContext.setRealServerURL("http://localhost/orgX");
        loginContext.setClientDependencies(new ClientDependencies());
        final List<String> downloaded = new ArrayList<>();
        // The lambda writes the file name as the jar's content at the target path, so a download
        // shows up as a real regular file.
        resolverContext = ResolverContext.create(loginContext, new FileDownloadHandler(true, false, download -> {
            downloaded.add(download.getFilename());
            Files.write(download.getDownloadFilePath(), download.getFilename().getBytes(StandardCharsets.UTF_8));
        }), new GlassPaneInfoModel());

        // Without a hash or validation, the first existing copy in lookup order wins. The blocked
        // dir holds nothing, so the stale copy in common is returned.
        assertEquals(common.resolve("a.jar"), resolve("a.jar", null, false));
        // validated, only the copy with the expected hash counts
        assertEquals(inst.resolve("a.jar"), resolve("a.jar", IOUtils.calculateSha1Hash(inst.resolve("a.jar")), true));

        // b.jar exists nowhere, so it is downloaded into common, the first place that can take it.
        // The recorded list shows that a.jar was never downloaded.
        assertEquals(common.resolve("b.jar"), resolve("b.jar", null, false));
        assertTrue(Files.isRegularFile(common.resolve("b.jar")));
        assertEquals(Arrays.asList("b.jar"), downloaded);
    }

    /**
     * Runs the jar resolver as the loader does and returns the jar put on the classpath.
     */
    private Path resolve(final String filename, final String sha1Hash, final boolean forceValidate) throws Exception
    {
        final FileDependency jar = new FileDependency();
        jar.setFilename(filename);
        jar.setSha1Hash(sha1Hash);
        final ClientProcess process = new ClientProcess();
        final JarFileDependencyResolver resolver = new JarFileDependencyResolver(resolverContext, LoaderContext.getLibDirPaths(), jar);
        // resolve runs only when analyze returns false. Otherwise the analysis has already put a
        // jar on the process's classpath.
        if (!resolver.analyze(process, forceValidate, false))
        {
            resolver.resolve(process);
        }
        // The process handles a single dependency, so index 0 is the jar that was resolved.
        return process.getClasspathFiles().get(0);
    }
}
