/*
 * Holds the shared state of one resolution run. It builds downloads for file dependencies against
 * the repository URI into a lazily created temporary directory and hands them to the
 * FileDownloadHandler. It also sums the progress of all registered downloads into one percentage
 * message on the info model. Instances come only from create, which derives the repository URI.
 * Resolvers register downloads through addFileDownload during analysis and call downloadFile
 * later. Because each download gets this context as its monitor, progress flows back into
 * setProgress. cleanUp removes the whole temporary directory, or only its download subdirectory
 * while javaTmpDirActive is set.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.LoginContext;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.dependencies.FileDependency;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.dialog.GlassPaneInfoModel;
import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.FileDownloadBuilder;
import com.melmetra.login.util.IOUtils;
import com.melmetra.login.util.MelmetraFormatUtils;
import com.melmetra.login.util.ProgressMonitor;
import com.melmetra.login.util.URIUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResolverContext implements ProgressMonitor {

    private static final Logger logger = LoggerFactory.getLogger(ResolverContext.class);

    private final LoginContext loginContext;

    private final FileDownloadHandler fileDownloadHandler;

    private final URI repositoryURL;

    private final GlassPaneInfoModel infoModel;

    /**
     * Kept parallel to expectedBytesToDownload: index i of that list holds the expected size of
     * download i, or null while it is unknown.
     */
    private final List<FileDownload> fileDownloads;

    private final List<Long> expectedBytesToDownload;

    /**
     * Starts at 1, not 0, so the percentage division never divides by zero. The total is therefore
     * one byte above the sum of known sizes; for example, downloads of 1000 and 500 bytes give
     * 1501.
     */
    private long bytesToDownload;

    private long bytesDownloaded;

    private Path javaTmpDirPath;

    private boolean javaTmpDirActive;

    private ResolverContext(LoginContext loginContext, FileDownloadHandler fileDownloadHandler, URI repositoryURL, GlassPaneInfoModel infoModel) {
        this.loginContext = loginContext;
        this.fileDownloadHandler = fileDownloadHandler;
        this.repositoryURL = repositoryURL;
        this.infoModel = infoModel;
        this.fileDownloads = new ArrayList<>();
        this.expectedBytesToDownload = new ArrayList<>();
        this.bytesToDownload = 1L;
        this.bytesDownloaded = 0L;
        this.javaTmpDirActive = false;
    }

    public GlassPaneInfoModel getInfoModel() {
        return infoModel;
    }

    public boolean isJavaTmpDirActive() {
        return javaTmpDirActive;
    }

    public void setJavaTmpDirActive(boolean javaTmpDirActive) {
        this.javaTmpDirActive = javaTmpDirActive;
    }

    /**
     * Created in the system temp directory with the "melmetra_client_" prefix on the first call,
     * then reused for the rest of this context's life.
     */
    public Path getJavaTmpDirPath() throws IOException {
        if (javaTmpDirPath == null) {
            javaTmpDirPath = Files.createTempDirectory("melmetra_client_").toAbsolutePath().normalize();
        }
        return javaTmpDirPath;
    }

    /**
     * Only builds the path of the "download" subdirectory and does not create it.
     */
    public Path getJavaTmpDownloadDirPath() throws IOException {
        return Paths.get(getJavaTmpDirPath().toString(), "download").toAbsolutePath().normalize();
    }

    public FileDownload addFileDownload(FileDependency fileDependency) throws IOException {
        final FileDownloadBuilder builder = FileDownloadBuilder.repository(repositoryURL, getJavaTmpDownloadDirPath());
        builder.fileDependency(fileDependency);
        // Registering this context as the monitor is what routes byte counts into setProgress and
        // interruption checks into isInterrupted.
        builder.monitor(this);
        final FileDownload fileDownload = builder.build();
        addFileDownload(fileDownload);
        return fileDownload;
    }

    private void addFileDownload(FileDownload fileDownload) {
        fileDownloads.add(fileDownload);
        expectedBytesToDownload.add(fileDownload.getExpectedDownloadSize());
        // An unknown size adds nothing now. setProgress adds it once a response reports a usable
        // content length.
        if (fileDownload.getExpectedDownloadSize() != null) {
            bytesToDownload += fileDownload.getExpectedDownloadSize();
        }
    }

    public boolean hasFileDownloads() {
        return !fileDownloads.isEmpty();
    }

    public void downloadFile(FileDownload fileDownload) throws InterruptedException, Exception {
        fileDownloadHandler.download(fileDownload);
    }

    @Override
    public void setProgress(FileDownload fileDownload, int bytesRead, long downloadedBytes, long contentLengthBytes) {
        bytesDownloaded += bytesRead;

        // Only content lengths between 1 and Integer.MAX_VALUE - 1 are used to correct the total.
        // Other values leave it unchanged, but the bytes read are still counted.
        if (contentLengthBytes > 0 && contentLengthBytes < Integer.MAX_VALUE) {
            final int index = fileDownloads.indexOf(fileDownload);
            if (index >= 0) {
                final Long expectedBytes = expectedBytesToDownload.get(index);
                if (expectedBytes == null) {
                    expectedBytesToDownload.set(index, contentLengthBytes);
                    bytesToDownload += contentLengthBytes;
                } else if (expectedBytes != contentLengthBytes) {
                    expectedBytesToDownload.set(index, contentLengthBytes);
                    bytesToDownload -= expectedBytes;
                    bytesToDownload += contentLengthBytes;
                }
            }
        }

        // Example: 750 of 1501 bytes gives 49.97, which rounds to 50. The value is capped at 100
        // because downloaded bytes can exceed an underestimated total.
        final int percent = (int) Math.round(bytesDownloaded * 100.0 / bytesToDownload);
        final String percentString = Integer.toString(Math.min(percent, 100));
        final String downloadedSize = MelmetraFormatUtils.formatSize(bytesDownloaded);
        final String totalSize = MelmetraFormatUtils.formatSize(bytesToDownload);

        infoModel.setInfo(I18N.translate("LoginDialog.update_loading", percentString, downloadedSize, totalSize));
    }

    @Override
    public boolean isInterrupted() {
        // Cancellation is read from the login context, so downloads polling this monitor see an
        // interrupt raised there.
        return loginContext.isInterrupted();
    }

    public void cleanUp() {
        if (javaTmpDirPath != null) {
            try {
                // While the temporary directory is marked active it is still in use elsewhere, so
                // only its download subdirectory is removed.
                if (this.isJavaTmpDirActive()) {
                    logger.debug("java temp dir is active, only clean up download dir");
                    IOUtils.deleteDirectoryIfExists(this.getJavaTmpDownloadDirPath());
                } else {
                    logger.debug("clean up temp resolver dirs");
                    IOUtils.deleteDirectoryIfExists(this.javaTmpDirPath);
                }
            } catch (IOException x) {
                logger.warn("Failed to clean up temp directory", x);
            }
        } else {
            logger.debug("nothing to clean up");
        }
    }

    public static ResolverContext create(LoginContext loginContext, FileDownloadHandler fileDownloadHandler, GlassPaneInfoModel infoModel) throws ResolveException {
        final ClientDependencies clientDependencies = loginContext.getClientDependencies();
        try {
            // The URI is built from the dependencies' repository URL and path together with the
            // real server URL. A malformed result is wrapped in ResolveException.
            final URI repositoryUri = URIUtils.buildURI(clientDependencies.getRepositoryURL(), clientDependencies.getRepositoryPath(), loginContext.getRealServerURL());
            return new ResolverContext(loginContext, fileDownloadHandler, repositoryUri, infoModel);
        } catch (MalformedURLException | URISyntaxException x) {
            throw new ResolveException(x);
        }
    }
}
