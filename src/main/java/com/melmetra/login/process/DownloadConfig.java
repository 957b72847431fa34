/*
 * Holds one immutable snapshot of the dependency download settings: three flags read from
 * LoaderContext and the StreamingDownloader taken from a LoginContext. The private constructor
 * leaves getDownloadConfig as the only way to build an instance, and the getters simply return the
 * captured values.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.resolver.StreamingDownloader;

public class DownloadConfig {

    /**
     * All fields are final and set once, so an instance never changes after creation.
     */
    private final boolean streamDependenciesDownload;
    private final boolean streamDependenciesFallback;
    private final boolean validateDownloads;
    private final StreamingDownloader streamingDownloader;

    private DownloadConfig(boolean streamDependenciesDownload,
                           boolean streamDependenciesFallback,
                           boolean validateDownloads,
                           StreamingDownloader streamingDownloader) {
        this.streamDependenciesDownload = streamDependenciesDownload;
        this.streamDependenciesFallback = streamDependenciesFallback;
        this.validateDownloads = validateDownloads;
        this.streamingDownloader = streamingDownloader;
    }

    /**
     * Values are read at call time; later changes in LoaderContext are not reflected in an
     * existing instance, and a null loginContext throws NullPointerException.
     */
    public static DownloadConfig getDownloadConfig(LoginContext loginContext) {
        boolean streamDependenciesDownload = LoaderContext.isStreamDependenciesDownload();
        boolean streamDependenciesFallback = LoaderContext.isStreamDependenciesFallback();
        boolean validateDownloads = LoaderContext.isValidateDownloadedDependencies();
        StreamingDownloader streamingDownloader = loginContext.getStreamingDownloader();
        return new DownloadConfig(streamDependenciesDownload, streamDependenciesFallback, validateDownloads, streamingDownloader);
    }

    public boolean isStreamDependenciesDownload() {
        return streamDependenciesDownload;
    }

    public boolean isStreamDependenciesFallback() {
        return streamDependenciesFallback;
    }

    public boolean isValidateDownloads() {
        return validateDownloads;
    }

    public StreamingDownloader getStreamingDownloader() {
        return streamingDownloader;
    }
}
