package com.melmetra.login.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lookups over directory lists ordered by priority: each find method answers with the first
 * (or every) entry that qualifies, in the given order.
 */
public class PathUtils {

    private PathUtils() {
    }

    /**
     * Drops later entries that point at the same place as an earlier one (compared absolute and
     * normalized); the first occurrence keeps its position.
     */
    public static Path[] toNoDuplicatePaths(final Path[] paths) {
        // LinkedHashMap keeps the input order, and putIfAbsent keeps the first original path, so
        // results keep the caller's spelling rather than the normalized form.
        final Map<Path, Path> noDuplicates = new LinkedHashMap<Path, Path>();
        for (Path path : paths) {
            noDuplicates.putIfAbsent(path.toAbsolutePath().normalize(), path);
        }
        return noDuplicates.values().toArray(new Path[noDuplicates.size()]);
    }

    /**
     * The result has the same length and order as roots; an absolute child replaces every root,
     * since Path.resolve then returns the child itself.
     */
    public static Path[] extendsPathsWithPath(final String child, final Path[] roots) {
        final Path[] paths = new Path[roots.length];
        for (int i = 0; i < roots.length; i++) {
            paths[i] = roots[i].resolve(child);
        }
        return paths;
    }

    /**
     * Files.isWritable is false for a path that does not exist.
     */
    public static Path[] findExistingWritablePaths(final Path[] paths) {
        final List<Path> writablePaths = new ArrayList<Path>();
        for (Path path : paths) {
            // Writability alone decides, so writable regular files and directories both qualify.
            if (Files.isWritable(path)) {
                writablePaths.add(path);
            }
        }
        return writablePaths.toArray(new Path[writablePaths.size()]);
    }

    /**
     * Null when no path is writable; otherwise the first writable one in priority order.
     */
    public static Path findExistingWritablePath(final Path[] paths) {
        final Path[] writablePaths = findExistingWritablePaths(paths);
        return writablePaths.length > 0 ? writablePaths[0] : null;
    }

    /**
     * Any kind of existing entry counts, file or directory; null when none exists.
     */
    public static Path findExistingPath(final Path[] paths) {
        for (Path path : paths) {
            if (Files.exists(path)) {
                return path;
            }
        }
        return null;
    }

    /**
     * The first readable regular file of that name directly in one of the directories.
     */
    public static Path findExistingFilePath(final String filename, final Path[] dirPaths) {
        return findReadableFilePath(filename, null, false, dirPaths);
    }

    /**
     * Like findExistingFilePath, but a file counts only when its SHA-1 matches; a null hash never
     * matches (IOUtils.tryCompareSha1Hash).
     */
    public static Path findExistingValidFilePath(final String filename, final String sha1Hash, final Path[] dirPaths) {
        return findReadableFilePath(filename, sha1Hash, true, dirPaths);
    }

    /**
     * With validate false, sha1Hash is never looked at. Only a direct child of each directory is
     * tried, in the given order.
     */
    private static Path findReadableFilePath(final String filename, final String sha1Hash, final boolean validate, final Path[] dirPaths) {
        for (Path dirPath : dirPaths) {
            final Path filePath = dirPath.resolve(filename);
            if (Files.isRegularFile(filePath) && Files.isReadable(filePath)
                    && (!validate || IOUtils.tryCompareSha1Hash(filePath, sha1Hash))) {
                return filePath;
            }
        }
        return null;
    }

    /**
     * The first directory that is writable or, when it does not exist yet, whose nearest existing
     * parent is a writable directory, so the caller can create it.
     */
    public static Path findWritablePath(final Path[] paths) {
        for (Path path : paths) {
            // Climbs from the absolute path to its nearest existing ancestor; the root has no
            // parent, so null means nothing along the path exists.
            Path existing = path.toAbsolutePath();
            while (existing != null && !Files.exists(existing)) {
                existing = existing.getParent();
            }
            // Returns the caller's path, not the ancestor that passed the check.
            if (existing != null && Files.isDirectory(existing) && Files.isWritable(existing)) {
                return path;
            }
        }
        return null;
    }
}
