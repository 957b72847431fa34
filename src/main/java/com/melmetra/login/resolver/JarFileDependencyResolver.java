/*
 * Finds a required jar in the configured lib directories and puts it on the client process
 * classpath, downloading it when it is missing or a refresh is forced. analyze runs first: if a
 * usable copy exists it is added at once and true is returned. Otherwise it picks a writable lib
 * directory, registers a download, stores both together with the overwrite flag in fields, and
 * returns false. resolve may only follow such a false result, because it reads those fields to
 * download, move and register the jar.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.dependencies.FileDependency;
import com.melmetra.login.process.ClientProcess;
import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.IOUtils;
import com.melmetra.login.util.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarFileDependencyResolver extends DownloadingFileDependencyResolver {

    private static final Logger logger = LoggerFactory.getLogger(JarFileDependencyResolver.class);

    /**
     * Candidate lib directories, searched for an existing copy and also handed to findWritablePath
     * to choose where a download goes.
     */
    private final Path[] libDirPaths;

    private final FileDependency jarDependency;

    /**
     * This field and the two below stay null until analyze takes the download branch, and resolve
     * refuses to run while any of them is null.
     */
    private FileDownload fileDownload;

    private Path writableLibDirPath;

    /**
     * A Boolean wrapper rather than a primitive, so that null can mean analyze has not prepared a
     * download yet.
     */
    private Boolean replaceExisting;

    public JarFileDependencyResolver(ResolverContext resolverContext, Path[] libDirPaths, FileDependency jarDependency) {
        super(resolverContext);

        this.libDirPaths = libDirPaths;

        this.jarDependency = jarDependency;
    }

    @Override
    public boolean analyze(ClientProcess process, boolean forceValidate, boolean forceResolve) throws ResolveException {
        final String jarFilename = jarDependency.getFilename();
        if (logger.isDebugEnabled()) {
            logger.debug("analyze jar file: '" + jarFilename + "'");
        }

        // With forceResolve the lookup is skipped entirely, so even an existing, valid jar is
        // downloaded again.
        if (!forceResolve) {
            final Path existingJarFilePath;
            // forceValidate also checks the SHA-1 hash against the dependency, so a corrupted copy
            // counts as not found and falls through to a download.
            if (forceValidate) {
                existingJarFilePath = PathUtils.findExistingValidFilePath(jarFilename, jarDependency.getSha1Hash(), libDirPaths);
            } else {
                existingJarFilePath = PathUtils.findExistingFilePath(jarFilename, libDirPaths);
            }
            if (existingJarFilePath != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("analyze jar file: '" + jarFilename + "' is found and readable! path: " + existingJarFilePath.toString());
                }

                // The found path is used where it lies, even when it is not in the writable
                // directory.
                process.addClasspathFiles(existingJarFilePath);
                return true;
            }
        }

        writableLibDirPath = findWritablePath(libDirPaths, "lib");

        if (logger.isDebugEnabled()) {
            logger.debug("analyze jar file: '" + jarFilename + "', prepare download with writable lib dir: " + writableLibDirPath);
        }
        fileDownload = registerFileDownload(jarDependency);
        if (logger.isDebugEnabled()) {
            logger.debug("registered jar file download: " + fileDownload);
        }
        // If either force flag led here, a jar may already sit at the target path, so the move is
        // told to replace it. With both flags false the plain lookup found nothing, so no
        // overwrite is requested.
        replaceExisting = forceValidate || forceResolve;
        return false;
    }

    @Override
    public void resolve(ClientProcess process) throws ResolveException, InterruptedException {
        if (logger.isDebugEnabled()) {
            logger.debug("resolve jar file: '" + jarDependency.getFilename() + "'");
        }

        // Guards against resolve being called without a preceding analyze that returned false.
        if (fileDownload == null || writableLibDirPath == null || replaceExisting == null) {
            throw new IllegalStateException("illegal resolver state!");
        }

        final Path jarFilePath = download(writableLibDirPath, fileDownload, replaceExisting);
        process.addClasspathFiles(jarFilePath);
    }

    private Path download(Path writableLibDirPath, final FileDownload fileDownload, boolean replaceExisting) throws InterruptedException, ResolveException {
        final String jarFilename = jarDependency.getFilename();
        if (logger.isDebugEnabled()) {
            logger.debug("download jar file: '" + jarFilename + "'");
        }
        try {
            if (!Files.exists(writableLibDirPath)) {
                Files.createDirectories(writableLibDirPath);
            }

            // The target keeps the dependency's filename directly inside the writable lib
            // directory.
            final Path jarFilePath = Paths.get(writableLibDirPath.toString(), jarFilename);

            resolverContext.downloadFile(fileDownload);

            // The file is downloaded to the temporary download path and then moved into place,
            // using the overwrite flag chosen in analyze.
            IOUtils.move(fileDownload.getDownloadFilePath(), jarFilePath, replaceExisting);
            // The path is made absolute and normalized so the classpath entry does not depend on
            // the working directory.
            return jarFilePath.toAbsolutePath().normalize();
        } catch (InterruptedException x) {
            logger.warn("download of jar file '" + jarFilename + "' was interrupted!");
            throw x;
        } catch (Exception x) {
            logger.error(x.getMessage(), x);
            throw new ResolveException(x);
        }
    }
}
