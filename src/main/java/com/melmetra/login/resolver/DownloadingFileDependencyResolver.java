/*
 * Base for resolvers that download files. It registers downloads with the ResolverContext after
 * making sure the temporary download directory exists. It also picks a writable target directory
 * from candidates, falling back to a subfolder of the Java temp directory when LoaderContext
 * allows it. Choosing that fallback marks the context as using the temp directory.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.dependencies.FileDependency;
import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DownloadingFileDependencyResolver implements FileDependencyResolver {

    private static final Logger logger = LoggerFactory.getLogger(DownloadingFileDependencyResolver.class);

    protected final ResolverContext resolverContext;

    protected DownloadingFileDependencyResolver(ResolverContext resolverContext) {
        this.resolverContext = resolverContext;
    }

    protected FileDownload registerFileDownload(FileDependency fileDependency) throws ResolveException {
        try {
            Path tmpDownloadPath = resolverContext.getJavaTmpDownloadDirPath();
            if (!Files.exists(tmpDownloadPath)) {
                // createDirectory creates only the last path level and fails if the parent is
                // missing. That IOException becomes a ResolveException.
                Files.createDirectory(tmpDownloadPath);
            }

            return resolverContext.addFileDownload(fileDependency);
        } catch (IOException x) {
            logger.error("Failed to register file download!", x);
            throw new ResolveException(x);
        }
    }

    protected Path findWritablePath(Path[] paths, String javaTmpSubFolder) throws ResolveException {
        Path writableDirPath = PathUtils.findWritablePath(paths);
        if(writableDirPath != null) {
            return writableDirPath;
        }
        
        // The fallback is opt-in through LoaderContext. Without it, the lack of a writable
        // directory is a hard failure.
        if (!LoaderContext.isUseJavaTmpFallback()) {
            throw new ResolveException("no writable directory found!");
        }
        
        logger.warn("no writable directory found! Use java tmp as fallback");

        try {
            Path javaTmpDirPath = resolverContext.getJavaTmpDirPath();
            // With a temp dir of /tmp and the subfolder jre, the result is the absolute,
            // normalized /tmp/jre. The folder is neither created nor checked for writability here.
            Path javaTmpDirFolderPath = Paths.get(javaTmpDirPath.toString(), javaTmpSubFolder).toAbsolutePath().normalize();
            if (logger.isDebugEnabled()) {
                logger.debug("Use java tmp directory: " + javaTmpDirFolderPath.toString());
            }
            resolverContext.setJavaTmpDirActive(true);
            return javaTmpDirFolderPath;
        } catch (IOException x) {
            logger.error(x.getMessage(), x);
            throw new ResolveException("no writable java tmp directory found!");
        }
    }
}
