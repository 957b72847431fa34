/*
 * Downloads one file, either through the streaming downloader or through a plain download
 * depending on a constructor flag, and then checks its SHA-1 hash. Any failure during the download
 * or the check deletes the target file and rethrows, so a failed attempt does not leave a partial
 * or mismatched file behind.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.IOUtils;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadHandler {

    private static final Logger logger = LoggerFactory.getLogger(FileDownloadHandler.class);

    private final boolean streamDependenciesDownload;

    private final StreamingDownloader streamingDownloader;

    private final boolean validateDownloads;

    public FileDownloadHandler(boolean streamDependenciesDownload, boolean validateDownloads, StreamingDownloader streamingDownloader) {
        this.streamDependenciesDownload = streamDependenciesDownload;
        this.validateDownloads = validateDownloads;
        this.streamingDownloader = streamingDownloader;
    }

    public void download(FileDownload fileDownload) throws InterruptedException, Exception {
        String filename = fileDownload.getFilename();
        Path targetFilePath = fileDownload.getDownloadFilePath();
        try {
            if (streamDependenciesDownload) {
                if (logger.isDebugEnabled()) {
                    logger.debug("start download of file: " + filename + " with streaming downloader");
                }
                streamingDownloader.download(fileDownload);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("start download of file: " + fileDownload.getUri().toString());
                }
                IOUtils.downloadFile(fileDownload);
            }
            // The check runs inside the try, so a hash mismatch that throws also deletes the file.
            checkSha1Hash(filename, targetFilePath, fileDownload.getSha1Hash());
        } catch (Exception x) {
            IOUtils.deleteIfExists(targetFilePath);
            // InterruptedException is also an Exception, so an interrupted download deletes the
            // file before being rethrown unchanged.
            throw x;
        }
    }

    /**
     * A null expected hash skips checking. Hashing reads the whole file, so it runs only when
     * validation is on or debug logging would report the result. A mismatch throws only when
     * validation is on; otherwise it is logged as a warning.
     */
    protected void checkSha1Hash(String filename, Path downloadFilePath, String sha1Hash) throws Exception {
        if (sha1Hash != null) {
            if (validateDownloads || logger.isDebugEnabled()) {
                String calculatedSha1Hash = IOUtils.calculateSha1Hash(downloadFilePath);
                // The comparison is exact and case-sensitive, so the expected hash must use the
                // same letter case that calculateSha1Hash produces.
                if (sha1Hash.equals(calculatedSha1Hash)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("calculated hash value for downloaded file: " + filename + ", sha1: " + sha1Hash + " matched successfully!");
                    }
                } else {
                    String message
                            = "Hash of download file does not match! downloaded file: " + filename + ", expected: " + sha1Hash + ", calculated: " + calculatedSha1Hash;
                    if (validateDownloads) {
                        throw new Exception(message);
                    } else if (logger.isWarnEnabled()) {
                        logger.warn(message);
                    }
                }
            }
        } else if (logger.isDebugEnabled()) {
            logger.debug("no hash value for downloaded file: " + filename);
        }
    }
}
