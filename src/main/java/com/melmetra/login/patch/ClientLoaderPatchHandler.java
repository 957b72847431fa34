/*
 * Decides from the server's login info whether this loader may continue, and when patches are
 * offered, downloads them into the updates folder and shuts the loader down. checkForPatch maps
 * the server's patch code to a dialog and a boolean. Only the two patch codes go on to
 * performPatches, which asks the user, downloads each patch through a temporary directory and
 * reports progress on the shared GlassPaneInfoModel. On any failure it removes what it saved and
 * lets handleUpdateException pick the error dialog. Every dialog is parented on the login frame
 * taken from LoaderContext.
 */
package com.melmetra.login.patch;

import com.melmetra.login.ClientLoader;
import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoaderVersionProperties;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.rest.LoginInfoResponse;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.dialog.GlassPaneInfoModel;
import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.FileDownloadBuilder;
import com.melmetra.login.util.IOUtils;
import com.melmetra.login.util.MelmetraFormatUtils;
import com.melmetra.login.util.ProgressMonitor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * patches for client loader
 */
public class ClientLoaderPatchHandler {

    private static final Logger logger = LoggerFactory.getLogger(ClientLoaderPatchHandler.class);

    /**
     * Relative path, so it resolves against the process working directory; downloaded patches are
     * stored here one file per patch.
     */
    public static final String PATCH_FILE_FOLDER = "updates";
    /**
     * Filled with the patch's position in the list, not its version, so the first patch in a run
     * is always saved as patch_0.zip, the second as patch_1.zip.
     */
    public static final String PATCH_FILE = "patch_%d.zip";

    /**
     * Status text shared with the UI; performPatches overwrites it at each stage, including on
     * every progress callback.
     */
    private final GlassPaneInfoModel infoModel;

    public ClientLoaderPatchHandler(final GlassPaneInfoModel infoModel) {
        this.infoModel = infoModel;
    }

    /**
     * checks the loginInfo for patch and executes the patches
     *
     * @param loginInfo
     * @return false when the loader version conflicts with the server or a mandatory patch failed, otherwise true
     */
    public boolean checkForPatch(final LoginInfoResponse loginInfo) {

        // Local and server versions are read up front only so the conflict branches can log them
        // and show them in their dialogs.
        String version = LoaderVersionProperties.getVersionString();
        String serverVersion = loginInfo.getServerVersion();
        String requiredVersion = loginInfo.getLoaderRequiredVersion();

        // Every code value needs a case below; a value without one reaches the default branch and
        // throws instead of returning.
        PatchCheckCode patchCode = PatchCheckCode.byCode(loginInfo.getPatchCheckCode());

        switch (patchCode) {
            case NO_PATCH:
                logger.debug("no patch found for client loader");
                return true;

            case MANDATORY_PATCH_NOT_AVAILABLE:
                logger.warn("Loader is too old for login, but no patch is available! Loader: " + version + " Server: " + serverVersion);
                InxOptionPane.showInfoMessageDialog(LoaderContext.getLoginFrame(),
                        I18N.translate("ClientLoader.patch.too_old_no_patch_available", version), I18N.translate("ClientLoader.patch.version_conflict_title"));
                return false;

            case PATCH_POSSIBLE:
                logger.debug("possible patch found for client loader");
                // Optional patch: the result only decides a log line, so login proceeds with true
                // whether the user cancelled, the download failed or the patches were saved.
                if (!performPatches(loginInfo.getLoaderPatches(), "ClientLoader.patch.optional")) {
                    logger.info("Patch not performed.");
                }
                return true;

            case PATCH_MANDATORY:
                logger.debug("mandatory patch found for client loader");
                // Mandatory patch: a cancelled question or any download failure blocks login with
                // an error dialog.
                if (!performPatches(loginInfo.getLoaderPatches(), "ClientLoader.patch.mandatory")) {
                    logger.warn("Patch not performed. Patch is mandatory!");
                    InxOptionPane.showErrorMessageDialog(LoaderContext.getLoginFrame(),
                            I18N.translate("ClientLoader.patch.mandatory.failed"), I18N.translate("Basic.Error"));
                    return false;
                }
                // Reached only after performPatches succeeded, by which time shutDown has already
                // been called on the loader.
                return true;

            case TOO_NEW_TO_CONNECT:
                logger.warn("Loader is newer than the last version supported by the server! Loader: " + version + " Server: " + serverVersion);
                InxOptionPane.showInfoMessageDialog(LoaderContext.getLoginFrame(),
                        I18N.translate("ClientLoader.patch.too_new", serverVersion), I18N.translate("ClientLoader.patch.version_conflict_title"));
                return false;

            case TOO_OLD_FOR_PATCH:
                logger.warn("Loader is older than required base version to perform patch! Loader: " + version + " Required: " + requiredVersion);
                InxOptionPane.showInfoMessageDialog(LoaderContext.getLoginFrame(),
                        I18N.translate("ClientLoader.patch.too_old_for_patch", requiredVersion), I18N.translate("ClientLoader.patch.version_conflict_title"));
                return false;

            default:
                throw new IllegalStateException("unknown patch code: " + patchCode);
        }
    }

    /**
     * @return true when all patches were downloaded and the loader is shut down, otherwise false
     */
    private boolean performPatches(final List<Patch> patches, final String patchMessage) {

        infoModel.setInfo(I18N.translate("ClientLoader.patch_found"));

        // Declared outside the try so the catch can log which download failed; it stays empty when
        // the failure happens before the first download starts.
        String currentUrl = "";

        // Each target path is recorded here before its download begins, so the catch can delete
        // every file this run may have written, including patches that finished earlier.
        final List<Path> downloadedPatchFiles = new ArrayList<>();

        try {
            // Sum of all announced sizes, e.g. 40 MB plus 80 MB gives 120 MB; it feeds both the
            // size shown in the question and the base of the progress percentage.
            long fileSize = 0;
            for (final Patch update : patches) {
                fileSize += update.getFileSize();
            }

            final String size = MelmetraFormatUtils.formatSize(fileSize);
            // The last entry names the build shown to the user, so the list is expected to end
            // with the newest patch; an empty list makes this get throw, which the catch turns
            // into the generic error dialog and false.
            final String newBuild = patches.get(patches.size() - 1).getVersion();

            final InxOptionPane.ReturnOption result = InxOptionPane.showQuestionOptionDialog(
                    LoaderContext.getLoginFrame(), I18N.translate(patchMessage, newBuild, size),
                    I18N.translate("ClientLoader.patch_title"), InxOptionPane.OptionType.OK_CANCEL, null, null);

            // Any answer other than YES_OK returns false before any directory or file is touched.
            if (result != InxOptionPane.ReturnOption.YES_OK) {
                return false;
            }

            final Path updateDirectoryPath = Paths.get(PATCH_FILE_FOLDER);
            if (!Files.exists(updateDirectoryPath)) {
                Files.createDirectory(updateDirectoryPath);
            }

            // Effectively final copy so the anonymous monitor can capture the total.
            final long allFileSize = fileSize;
            final ProgressMonitor monitor = new ProgressMonitor() {
                @Override
                public void setProgress(final FileDownload fileDownload, final int bytesRead, final long downloadedBytes, final long allBytes) {
                    // Percentage of the summed size of all patches, e.g. 30 MB reported of 120 MB
                    // gives 25; capped at 100 in case the reported bytes exceed the announced
                    // sizes.
                    int percent = (int) ((downloadedBytes * 100) / allFileSize);
                    percent = Math.min(percent, 100);
                    infoModel.setInfo(I18N.translate("ClientLoader.patch_loading", Integer.toString(percent)));
                }

                @Override
                public boolean isInterrupted() {
                    // Never reports an interruption, so this monitor offers no way to cancel a
                    // running download.
                    return false;
                }
            };

            for (int i = 0; i < patches.size(); i++) {
                Patch update = patches.get(i);
                currentUrl = update.getUrl();
                currentUrl += "?" + System.currentTimeMillis(); // disables caching

                URI uri = URI.create(currentUrl);
                Path filePath = Paths.get(PATCH_FILE_FOLDER, String.format(PATCH_FILE, i));

                // remove old file if it exists
                Files.deleteIfExists(filePath);
                downloadedPatchFiles.add(filePath);

                logger.debug("Fetching update " + currentUrl);
                // Each patch downloads into its own new temporary directory and is moved into the
                // updates folder only after downloadFile returns, so data from a failed transfer
                // never ends up under the final name.
                Path tmpPath = Files.createTempDirectory("melmetra_client_"); // tmp directory for download
                FileDownloadBuilder fileDownloadBuilder = FileDownloadBuilder.directDownload(uri, tmpPath);
                fileDownloadBuilder.monitor(monitor);
                FileDownload fileDownload = fileDownloadBuilder.build();

                IOUtils.downloadFile(fileDownload);
                // The move replaces any file at the target; the temporary directory is removed
                // only after the move has succeeded.
                Files.move(fileDownload.getDownloadFilePath(), filePath, StandardCopyOption.REPLACE_EXISTING);
                IOUtils.deleteDirectoryIfExists(tmpPath);
            }

            // all patches downloaded
            infoModel.setInfo(I18N.translate("ClientLoader.patched"));
            InxOptionPane.showInfoMessageDialog(LoaderContext.getLoginFrame(),
                    I18N.translate("ClientLoader.patch.restart"), I18N.translate("ClientLoader.patch.restart.title"));
            logger.warn("Updated to new version: " + newBuild + ", exiting!");

            // The method shuts the loader down itself and still returns true to its caller.
            ClientLoader.getInstance().shutDown();
            return true;
        } catch (final Exception x) {
            // remove downloaded files
            for (Path patchFilePath : downloadedPatchFiles) {
                IOUtils.deleteIfExists(patchFilePath);
            }
            logger.error("Failed to apply patch: " + currentUrl);
            logger.error(x.getMessage(), x);
            // The dialog depends on the exception type; for a mandatory patch the caller then
            // shows its own failure dialog as well.
            handleUpdateException(x);
            return false;
        }
    }

    /**
     * Branch order matters: the three network exceptions and FileNotFoundException are all
     * IOException subtypes, so they are tested first; any other IOException, such as a failed
     * directory creation or move, is reported as missing write access.
     */
    private void handleUpdateException(final Throwable x) {
        if ((x instanceof UnknownHostException) || (x instanceof ConnectException) || (x instanceof NoRouteToHostException)) {
            InxOptionPane
                    .showErrorMessageDialog(LoaderContext.getLoginFrame(), I18N.translate("ClientLoader.patch.download.error"),
                            I18N.translate("ClientLoader.patch.error.title"));
        } else if (x instanceof FileNotFoundException) {
            InxOptionPane
                    .showErrorMessageDialog(LoaderContext.getLoginFrame(), I18N.translate("ClientLoader.patch.file_not_found"),
                            I18N.translate("ClientLoader.patch.error.title"));
        } else if (x instanceof IOException) {
            InxOptionPane
                    .showErrorMessageDialog(LoaderContext.getLoginFrame(), I18N.translate("ClientLoader.patch.no_write_access"),
                            I18N.translate("ClientLoader.patch.error.title"));
        } else {
            // Everything else, such as the runtime exception from an empty patch list or an
            // invalid URI, gets the generic message.
            InxOptionPane
                    .showErrorMessageDialog(LoaderContext.getLoginFrame(), I18N.translate("ClientLoader.patch.error"),
                            I18N.translate("ClientLoader.patch.error.title"));
        }
    }
}
