/*
 * Deletes the locally stored lib, webrenderer and JRE directories, plus every client version
 * directory found under the working directories. clean() runs these four passes in order. The
 * shared clean(Path[]) removes duplicates, keeps only existing writable paths, and deletes each
 * one recursively or as a single file. Errors are logged and never stop the remaining deletions.
 * cleanClientDirectories first gathers directory names that look like version numbers, then passes
 * them to the same deletion routine.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.util.IOUtils;
import com.melmetra.login.util.PathUtils;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryCleaner {

    private static final Logger logger = LoggerFactory.getLogger(RepositoryCleaner.class);

    public RepositoryCleaner() {
        super();
    }

    public void clean() {
        logger.warn("clean library directories");
        clean(LoaderContext.getLibDirPaths());

        logger.warn("clean webrenderer directories");
        clean(LoaderContext.getWebrendererDirPaths());

        logger.warn("clean jre directories");
        clean(LoaderContext.getJreDirPaths());

        logger.warn("clean client directories");
        cleanClientDirectories(LoaderContext.getWorkingDirPaths());
    }

    private void cleanClientDirectories(final Path[] workingDirPaths) {
        final StringBuffer patternSb = new StringBuffer("^[0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*");
        patternSb.append("($|\\-");
        patternSb.append(RuntimeInformation.SystemArchType.X86.getTypeString());
        patternSb.append("|\\-");
        patternSb.append(RuntimeInformation.SystemArchType.X86_64.getTypeString());
        patternSb.append(")?");
        final Pattern versionPattern = Pattern.compile(patternSb.toString());
        final List<Path> clientVersionPaths = new ArrayList<Path>();
        for (Path workingDirPath : workingDirPaths) {
            if (Files.exists(workingDirPath)) {
                try {
                    // With a max depth of 2, preVisitDirectory is called only for the working
                    // directory itself and its direct subdirectories. Directories at depth 2 go to
                    // visitFile, which is not overridden. The root's own name is tested too.
                    Files.walkFileTree(workingDirPath, new HashSet<FileVisitOption>(0), 2, new SimpleFileVisitor<Path>() {

                        @Override
                        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                            try {
                                // getFileName returns null for a filesystem root, and the
                                // resulting exception is caught below so the walk continues.
                                final String directoryName = dir.getFileName().toString();
                                final Matcher matcher = versionPattern.matcher(directoryName);
                                if (matcher.matches()) {
                                    clientVersionPaths.add(dir);
                                }
                            } catch (RuntimeException x) {
                                logger.error(x.getMessage(), x);
                            }
                            return FileVisitResult.CONTINUE;
                        }
                    });
                } catch (AccessDeniedException x) {
                    logger.warn("Failed to search for client versions in unaccessable directory: " + workingDirPath.toString());
                } catch (IOException x) {
                    logger.error("Failed to search for client versions in directory: " + workingDirPath.toString(), x);
                }
            }
        }

        // Deletion happens only after every walk has finished, so nothing is removed while a tree
        // is still being traversed.
        clean(clientVersionPaths.toArray(new Path[clientVersionPaths.size()]));
    }

    private void clean(Path[] paths) {
        paths = PathUtils.toNoDuplicatePaths(paths);
        final Path[] existingWritablePaths = PathUtils.findExistingWritablePaths(paths);
        // Each path has its own try, so one failed deletion does not stop the rest.
        for (Path path : existingWritablePaths) {
            try {
                if (Files.isDirectory(path)) {
                    logger.warn("clean folder: " + path.toString());
                    IOUtils.deleteDirectoryIfExists(path);
                } else {
                    logger.warn("clean file: " + path.toString());
                    Files.deleteIfExists(path);
                }
            } catch (IOException x) {
                logger.error(x.getMessage(), x);
            }
        }
    }

}
