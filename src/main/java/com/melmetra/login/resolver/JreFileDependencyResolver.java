/*
 * Chooses the Java runtime directory the client process starts with, and downloads and unpacks a
 * runtime archive when the required version is not available. analyze checks the cases in a fixed
 * order: no new process forced, no version required, an existing versioned directory, the loader's
 * own runtime with the same version, and finally a download of the JRE update file into a writable
 * directory. resolve must follow an analyze that returned false. It can wipe the old directory,
 * then downloads, unzips and sets the new one. The downloaded archive is deleted whether unpacking
 * succeeds or fails, and a half-unpacked directory is removed on failure.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.dependencies.FileDependency;
import com.melmetra.login.process.ClientProcess;
import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.IOUtils;
import com.melmetra.login.util.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JreFileDependencyResolver extends DownloadingFileDependencyResolver {

    private static final Logger logger = LoggerFactory.getLogger(JreFileDependencyResolver.class);

    /**
     * The required version from the client dependencies. It may be null, and then jreDirPaths is
     * null as well.
     */
    private final String jreVersion;

    private final String loaderJreVersion;

    private final FileDependency jreUpdateFile;

    private final Path[] jreDirPaths;

    private FileDownload fileDownload;

    private Path writableJreDirPath;

    private Boolean replaceExisting;

    public JreFileDependencyResolver(ResolverContext resolverContext, ClientDependencies clientDependencies) {
        super(resolverContext);

        this.jreVersion = clientDependencies.getJreVersion();

        // The version of the JVM running this loader. It is compared with plain string equality,
        // so two spellings of the same release count as different.
        this.loaderJreVersion = System.getProperty("java.version");

        this.jreUpdateFile = clientDependencies.getJreUpdateFile();

        if (jreVersion != null) {
            // Each runtime lives in a folder named after the version and the architecture type
            // string joined by "-". That name is appended to every configured JRE base directory,
            // so runtimes for different architectures never share a folder.
            final String jreVersionFolderName = jreVersion + "-" + RuntimeInformation.getArchtype().getTypeString();
            this.jreDirPaths = PathUtils.extendsPathsWithPath(jreVersionFolderName, LoaderContext.getJreDirPaths());
        } else {
            this.jreDirPaths = null;
        }
    }

    @Override
    public boolean analyze(ClientProcess process, boolean forceValidate, boolean forceResolve) throws ResolveException {
        // Without a forced new process the client runs inside the loader JVM, so the directory is
        // set to null and no other check applies.
        if (!LoaderContext.isForceStartClientInNewProcess()) {
            // current loader java is used, no matter if it is set or not
            if (logger.isWarnEnabled() && !loaderJreVersion.equals(jreVersion)) {
                logger.warn("divergent jre version set, but new process is not forced! Required jre version: " + jreVersion + ", loader jre version: " + loaderJreVersion);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("no jre needed for client start");
                }
            }
            process.setJreDirectory(null);
            return true;
        }

        // This must come before the directory lookup, because jreDirPaths is null whenever
        // jreVersion is null.
        if (jreVersion == null) {
            if (logger.isWarnEnabled()) {
                logger.warn("no postulated jre version set! Now using: " + loaderJreVersion);
            }
            process.setJreDirectory(RuntimeInformation.getCurrentJavaHomePath());
            return true;
        }

        // forceResolve skips both reuse checks below, so a fresh runtime is always downloaded.
        if (!forceResolve) {
            final Path clientJreDirPath = PathUtils.findExistingPath(jreDirPaths);
            if (clientJreDirPath != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("analyze jre dir: existing jre dir: " + clientJreDirPath);
                }
                process.setJreDirectory(clientJreDirPath);
                return true;
            }

            // Reusing the loader's own runtime on an exact version match avoids a download even
            // though no versioned folder exists.
            if (loaderJreVersion.equals(jreVersion)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("analyze jre dir: existing loader jre dir: " + RuntimeInformation.getCurrentJavaHomePath());
                }
                process.setJreDirectory(RuntimeInformation.getCurrentJavaHomePath());
                return true;
            }
        }

        writableJreDirPath = findWritablePath(jreDirPaths, "jre");

        if (logger.isDebugEnabled()) {
            logger.debug("found writable jre dir: " + writableJreDirPath);
        }

        fileDownload = registerFileDownload(jreUpdateFile);
        if (logger.isDebugEnabled()) {
            logger.debug("registered jre file download: " + fileDownload);
        }

        // Only forceResolve requests replacement here. Unlike the jar resolver, forceValidate has
        // no effect on this resolver at all.
        replaceExisting = forceResolve;
        return false;
    }

    @Override
    public void resolve(ClientProcess process) throws ResolveException, InterruptedException {
        if (logger.isDebugEnabled()) {
            logger.debug("resolve jre directory");
        }

        if (fileDownload == null || writableJreDirPath == null || replaceExisting == null) {
            throw new IllegalStateException("illegal resolver state!");
        }
        // The old directory is removed before unzipping so files from an earlier runtime do not
        // mix with the new one.
        if (replaceExisting) {
            if (logger.isDebugEnabled()) {
                logger.debug("delete existing jre dir: " + writableJreDirPath);
            }
            try {
                IOUtils.deleteDirectoryIfExists(writableJreDirPath);
            } catch (IOException x) {
                logger.error("Failed to delete jre directory!", x);
                throw new ResolveException(x);
            }
        }
        final Path jreDirPath = download(writableJreDirPath, fileDownload);
        process.setJreDirectory(jreDirPath);
    }

    private Path download(Path writableJreDirPath, final FileDownload fileDownload) throws ResolveException, InterruptedException {
        if (logger.isDebugEnabled()) {
            logger.debug("download jre");
        }

        try {
            if (!Files.exists(writableJreDirPath)) {
                Files.createDirectories(writableJreDirPath);
            }

            resolverContext.downloadFile(fileDownload);

            // The archive is unpacked straight into the writable directory, and that directory
            // itself becomes the runtime path.
            IOUtils.unzip(fileDownload.getDownloadFilePath(), writableJreDirPath);

            return writableJreDirPath;
        } catch (InterruptedException x) {
            logger.warn("download of jre file was interrupted!");
            // a partial JRE goes, as on a failure below
            try {
                IOUtils.deleteDirectoryIfExists(writableJreDirPath);
            } catch (IOException xx) {
                logger.warn(xx.getMessage(), xx);
            }
            throw x;
        } catch (Exception x) {
            logger.error(x.getMessage(), x);
            try {
                IOUtils.deleteDirectoryIfExists(writableJreDirPath);
            } catch (IOException xx) {
                logger.warn(xx.getMessage(), xx);
            }
            throw new ResolveException(x);
        } finally {
            // Runs on success and on both failure paths, so the downloaded archive never stays in
            // the download directory.
            IOUtils.deleteIfExists(fileDownload.getDownloadFilePath());
        }
    }
}
