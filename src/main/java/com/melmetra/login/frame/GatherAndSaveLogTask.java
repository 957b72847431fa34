/*
 * Runs as a background Task: doInBackground gathers paths into a set and zips them, then done
 * reports the result on rootFrame. Client logs are found by taking each working-dir candidate that
 * exists and is a directory, then picking its latest version sub-folder and keeping the files
 * whose names match the client log patterns. The logback status text goes to a temp file. The
 * loader log is looked for first in the installation folder and then in the user application data
 * folder.
 */
package com.melmetra.login.frame;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.util.StatusPrinter;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.patch.Version;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.dialog.InputBlocker;
import com.melmetra.login.ui.dialog.Task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background task that zips the client logs, the logback status output and the loader log into
 * zipFile. The result reports whether zipping succeeded.
 */
public class GatherAndSaveLogTask extends Task<Boolean, Void> {

    protected static final Logger logger = LoggerFactory.getLogger(OrganisationSelectionStepView.class);
    
    private final JFrame rootFrame;
    private final File zipFile;

    public GatherAndSaveLogTask(InputBlocker b, JFrame rootFrame, File zipFile) {
        super(b);
        this.rootFrame = rootFrame;
        this.zipFile = zipFile;
    }

    @Override
    protected Boolean doInBackground() throws IOException {
        // Because a set is used, equal paths found through different candidates are zipped only
        // once.
        Set<Path> filePaths = getClientLogFiles();

        // Each extra file is added only when present; an IOException from creating the temp file
        // ends doInBackground with that exception.
        getLoggerConfigInfo().ifPresent(filePaths::add);
        getLoaderLog().ifPresent(filePaths::add);

        // The set is copied into a list in its iteration order, and the Boolean that zipFiles
        // returns becomes the task result checked in done.
        return ZipUtils.zipFiles(zipFile, new ArrayList<>(filePaths));
    }

    private Set<Path> getClientLogFiles() {
        Path[] workDirCandidates = LoaderContext.getWorkingDirPaths();

        // A candidate that is missing, is not a directory or has no version folder adds nothing;
        // listed files that no longer exist are dropped before collecting.
        return Arrays.stream(workDirCandidates)
            .filter(x -> Files.exists(x))
            .filter(x -> Files.isDirectory(x))
            .map(this::getLatestVersionClientFolder)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .map(x -> x.toPath())
            .map(this::getClientLogFiles)
            .flatMap(Collection::stream)
            .filter(File::exists)
            .map(File::toPath)
            .collect(Collectors.toSet());
    }

    private Optional<Path> getLoaderLog() throws IOException {
        //First try the installation folder:
        Path loaderLogPath = null;
        // When no installation directory is known, only the application data folder is checked.
        if(LoaderContext.getInstallationDirPath() != null) {
            loaderLogPath = Paths.get(LoaderContext.getInstallationDirPath().toString(), "loader.log");
        }
        if(loaderLogPath != null && Files.exists(loaderLogPath)) {
            return Optional.of(loaderLogPath.toAbsolutePath().normalize());
        }
        //If log is not found in the installation folder, try the application data directory:
        loaderLogPath = Paths.get(RuntimeInformation.getMelmetraUserApplicationDataPath().toAbsolutePath().normalize().toString(), "loader.log");
        if(loaderLogPath != null && Files.exists(loaderLogPath)) {
            return Optional.of(loaderLogPath.toAbsolutePath().normalize());
        }
        //Nothing found:
       return Optional.empty();
    }

    private Optional<Path> getLoggerConfigInfo() throws IOException {
        // This cast requires logback to be the SLF4J binding; any other binding makes it throw
        // ClassCastException.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        // print any status messages (warnings, etc) encountered in logback config
        if (loggerContext.getStatusManager() != null) {
            List<Status> statusList = loggerContext.getStatusManager().getCopyOfStatusList();
            if (statusList != null) {

                StringBuilder sb = new StringBuilder();
                // Every status is appended to one buffer with an empty indent prefix.
                for (Status s : statusList) {
                    StatusPrinter.buildStr(sb, "", s);
                }

                // A new temp file is created on each run and deleted when the loader exits.
                File loggerInfoFile = File.createTempFile("client_loader_logger_config", ".txt");
                loggerInfoFile.deleteOnExit();
                writeToFile(loggerInfoFile, sb.toString());

                return Optional.of(loggerInfoFile.toPath().toAbsolutePath().normalize());
            }
        }

        return Optional.empty();
    }

    private final static void writeToFile(File file, String content) {
        // The text is written in the platform default charset; a write failure is only logged, and
        // the file is still returned and zipped.
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
            out.write(content);
            out.flush();
        } catch (IOException x) {
            logger.error("Couldn't write file: ", x);
        }
    }

    private List<File> getClientLogFiles(Path subFolder) {
        // Try-with-resources closes the directory stream; a listing failure yields an empty list,
        // so the other folders are still gathered.
        try (Stream<Path> files = Files.list(subFolder)) {
            return files
                .map(Path::toFile)
                .filter(this::isClientLog)
                .collect(Collectors.toList());
        } catch (IOException x) {
            logger.warn("couldn't determine client log files", x);
            return Collections.emptyList();
        }
    }

    private boolean isClientLog(File file) {
        // The whole name must match: "client.log" fits the first pattern, and "Client.3.log.zip"
        // fits the second after lowercasing, but "client.12.log.zip" does not, because \d matches
        // one digit.
        return file.getName().matches("client.log") || file.getName().toLowerCase().matches("client.\\d.log.zip");
    }

    /**
     * Picks the folder whose name starts with a digit and a dot, choosing the greatest version
     * ("<version>-<arch>"), so "1.10.0.0" outranks "1.9.0.0".
     */
    private Optional<File> getLatestVersionClientFolder(Path workDir) {
        // Only sub-directories whose names start with a digit and a dot are compared, by the text
        // before the first '-', e.g. "2.4.1-x64" is compared as Version "2.4.1".
        try (Stream<Path> folders = Files.list(workDir)) {
            return folders
                .filter(x -> Files.isDirectory(x))
                .map(Path::toFile)
                .filter(x -> x.getName().matches("^[0-9]\\..*")) // client folders are named after their version
                .max(Comparator.comparing(x -> new Version(x.getName().substring(0, x.getName().indexOf('-')))));
        } catch (IOException x) {
            logger.warn("couldn't determine sub-folders to work dir candidate", x);
            return Optional.empty();
        }
    }

    @Override
    protected void done() {
        try {
            // get() returns the doInBackground result; an exception it throws is logged, and that
            // case and a false result both fall through to the error dialog.
            if (get()) {
                InxOptionPane.showInfoMessageDialog(getRootFrame(), I18N.translate("SOAPClient.SaveProtocol.Done"), I18N.translate("Basic.Information"));
                return;
            }
        }catch(Exception e){
            logger.error(e.getMessage(), e);
        }
        InxOptionPane.showErrorMessageDialog(getRootFrame(), I18N.translate("SOAPClient.SaveProtocol.Error"), I18N.translate("Basic.Error"));
    }

    private JFrame getRootFrame() {
        return rootFrame;
    }

}
