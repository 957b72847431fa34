/*
 * Collects the source URI, expected SHA-1, size, name and optional progress monitor for one
 * download and turns them into a FileDownload whose target is a fresh temp file. There are two
 * starting points: directDownload takes a complete URI, while repository takes a base URI that
 * fileDependency later extends with the dependency's filename, also copying its hash and size. The
 * setters return the builder for chaining and overwrite earlier values, so a sha1 or size call
 * made after fileDependency wins. build needs both a URI and a temp directory, so a repository
 * builder without a fileDependency call fails there.
 */
package com.melmetra.login.util;

import com.melmetra.login.dependencies.FileDependency;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.ws.rs.core.UriBuilder;

public class FileDownloadBuilder {

    private URI uri;
    private URI repositoryUri;
    private String filename;
    private String sha1Hash;
    private Long expectedDownloadSize;
    private Path javaTmpDirPath;
    
    private ProgressMonitor monitor;
    
    private FileDownloadBuilder() {
        
    }
    
    public static FileDownloadBuilder directDownload(URI uri, Path javaTmpDirPath) throws MalformedURLException {
        
        FileDownloadBuilder builder = new FileDownloadBuilder();
        builder.uri = uri;
        builder.filename = null;
        builder.javaTmpDirPath = javaTmpDirPath;
        
        return builder;
    }
    
    public static FileDownloadBuilder repository(URI repositoryUri, Path javaTmpDirPath) {
        
        FileDownloadBuilder builder = new FileDownloadBuilder();
        builder.repositoryUri = repositoryUri;
        builder.javaTmpDirPath = javaTmpDirPath;
        
        return builder;
    }
    
    public FileDownloadBuilder fileDependency(FileDependency fileDependency) {
        // fileDependency only works after repository(); a builder made by directDownload has no
        // base URI and throws here.
        if (this.repositoryUri == null) {
            throw new IllegalStateException("repository uri must not be null!");
        }
        // UriBuilder appends the filename as a path segment, so a base path /repo with lib.jar
        // gives /repo/lib.jar.
        this.uri = UriBuilder.fromUri(this.repositoryUri).path(fileDependency.getFilename()).build();
        this.filename = fileDependency.getFilename();
        this.sha1Hash = fileDependency.getSha1Hash();
        this.expectedDownloadSize = fileDependency.getFilesize();
        return this;
    }
    
    public FileDownloadBuilder filename(String filename) {
        this.filename = filename;
        return this;
    }
    
    public FileDownloadBuilder sha1(String sha1Hash) {
        this.sha1Hash = sha1Hash;
        return this;
    }
    
    public FileDownloadBuilder size(Long expectedDownloadSize) {
        this.expectedDownloadSize = expectedDownloadSize;
        return this;
    }
    
    public FileDownloadBuilder monitor(ProgressMonitor monitor) {
        this.monitor = monitor;
        return this;
    }
    
    public FileDownload build() throws IOException {
        if (this.uri == null) {
            throw new IllegalStateException("uri must not be null!");
        }
        if (this.javaTmpDirPath == null) {
            throw new IllegalStateException("temp path must not be null!");
        }
        // Each build call creates a new empty file named dep_file_*.tmp in the temp directory, and
        // the FileDownload uses it as its download target.
        Path downloadFilePath = Files.createTempFile(javaTmpDirPath, "dep_file_", ".tmp");  
        return new FileDownload(this.filename, this.uri, downloadFilePath, sha1Hash, expectedDownloadSize, monitor);
    }
}
