package com.melmetra.login.util;

import java.net.URI;
import java.nio.file.Path;

/**
 * One file to download, built by FileDownloadBuilder. Equality is identity, because the resolver
 * finds a download again by the instance.
 */
public class FileDownload {

    private final String filename;
    private final URI uri;
    private final Path downloadFilePath;
    /**
     * Compared case-sensitively against the lowercase hex that tryCompareSha1Hash calculates.
     */
    private final String sha1Hash;
    /**
     * A Long, so it may be null; unbox it only after a null check.
     */
    private final Long expectedDownloadSize;
    /**
     * May be null. streamToFilePath then reports no progress and cannot be interrupted.
     */
    private final ProgressMonitor monitor;

    public FileDownload(String filename, URI uri, Path downloadFilePath, String sha1Hash, Long expectedDownloadSize, ProgressMonitor monitor) {
        this.filename = filename;
        this.uri = uri;
        this.downloadFilePath = downloadFilePath;
        this.sha1Hash = sha1Hash;
        this.expectedDownloadSize = expectedDownloadSize;
        this.monitor = monitor;
    }

    /**
     * Null for a direct download that was given no file name.
     */
    public String getFilename() {
        return filename;
    }

    public URI getUri() {
        return uri;
    }

    public Path getDownloadFilePath() {
        return downloadFilePath;
    }

    public String getSha1Hash() {
        return sha1Hash;
    }

    public Long getExpectedDownloadSize() {
        return expectedDownloadSize;
    }

    public ProgressMonitor getMonitor() {
        return monitor;
    }
}
