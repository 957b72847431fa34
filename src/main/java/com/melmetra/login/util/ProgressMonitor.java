package com.melmetra.login.util;

/**
 * Follows a running download. It is told after every chunk written, and can stop the download
 * through isInterrupted.
 */
public interface ProgressMonitor {

    /**
     * contentLength is the length the server reported, -1 when it sent none.
     */
    void setProgress(FileDownload fileDownload, int bytesRead, long downloaded, long contentLength);

    /**
     * Returning true asks the running download to stop; false lets it continue.
     */
    boolean isInterrupted();
}
