/*
 * Chooses the ClientProcessBuilder for the current run. Dev mode takes precedence over webstart.
 * Only in the remaining case are a download handler and a resolver context set up, and the builder
 * then resolves either strictly or against existing files, depending on the force flags.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginContext;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.resolver.FileDownloadHandler;
import com.melmetra.login.resolver.ResolveException;
import com.melmetra.login.resolver.ResolverContext;
import com.melmetra.login.resolver.StreamingDownloader;
import com.melmetra.login.ui.dialog.GlassPaneInfoModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 *     factory to create ClientProcessBuilder
 * </p>
 */
public class ClientProcessBuilderFactory {

    private static final Logger logger = LoggerFactory.getLogger(ClientProcessBuilderFactory.class);

    public static ClientProcessBuilder create(LoginContext loginContext, GlassPaneInfoModel infoModel) throws ResolveException {
        if (LoaderContext.isDevMode()) {
            logger.debug("create dev mode client process builder");
            return new DevModeClientProcessBuilder(loginContext);
        } else if (RuntimeInformation.isWebstart()) {
            logger.debug("create webstart client process builder");
            return new WebstartClientProcessBuilder(loginContext);
        } else {
            // The download handler combines the loader-wide streaming and validation flags with
            // this login's streaming downloader.
            boolean streamDependenciesDownload = LoaderContext.isStreamDependenciesDownload();
            boolean validateDownloads = LoaderContext.isValidateDownloadedDependencies();
            StreamingDownloader streamingDownloader = loginContext.getStreamingDownloader();
            FileDownloadHandler downloadHandler = new FileDownloadHandler(streamDependenciesDownload, validateDownloads, streamingDownloader);

            ResolverContext resolverContext = ResolverContext.create(loginContext, downloadHandler, infoModel);

            // switch between preference
            if (LoaderContext.isForceClientUsePreferredVersion()
                || LoaderContext.isForceClientDownloadDependencies()
                || loginContext.isForceDownloadDependencies()) {
                logger.debug("create resolving strict client process builder");
                return new ResolvingStrictClientProcessBuilder(loginContext, resolverContext);
            } else {
                logger.debug("create resolving existing client process builder");
                return new ResolvingExistingClientProcessBuilder(loginContext, resolverContext);
            }
        }
    }

}
