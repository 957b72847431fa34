/*
 * Makes a webrenderer directory available to a client process, with the same analyze-then-resolve
 * contract as the resource resolver. analyze returns true after setting the process's webrenderer
 * directory, and false after storing a plan that resolve carries out. With no required version,
 * the directory is set to null and nothing is fetched. Unlike the working directory, any existing
 * candidate is reused even if it is not writable, and resolve only downloads and unzips the
 * webrenderer archive.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.dependencies.FileDependency;
import com.melmetra.login.process.ClientProcess;
import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.IOUtils;
import com.melmetra.login.util.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebrendererFileDependencyResolver
      extends DownloadingFileDependencyResolver
{
   private final static Logger logger =
         LoggerFactory.getLogger(WebrendererFileDependencyResolver.class);

   private final String webrendererVersion;
   private final FileDependency webrendererUpdateFile;
   /**
    * Null exactly when no webrenderer version is required; in that case analyze returns before
    * touching it.
    */
   private final Path[] webrendererDirPaths;

   private FileDownload fileDownload;
   private Path writableWebrendererDirPath;
   /**
    * A Boolean so that null can mark that analyze has not planned a resolve; otherwise it carries
    * forceResolve.
    */
   private Boolean replaceExisting;


   public WebrendererFileDependencyResolver(ResolverContext resolverContext,
                                            final ClientDependencies clientDependencies)
   {
      super(resolverContext);

      this.webrendererVersion = clientDependencies.getWebrendererVersion();
      this.webrendererUpdateFile = clientDependencies.getWebrendererUpdateFile();

      if (webrendererVersion != null)
      {
         // For version v and architecture string a, the folder is 'v-a', appended to each loader
         // webrenderer dir.
         final String folderName = webrendererVersion + "-" + RuntimeInformation.getArchtype().getTypeString();
         webrendererDirPaths = PathUtils.extendsPathsWithPath(folderName, LoaderContext.getWebrendererDirPaths());
      } else
      {
         webrendererDirPaths = null;
      }
   }


   @Override
   public boolean analyze(ClientProcess process, boolean forceValidate,
                          boolean forceResolve) throws ResolveException
   {
      if (webrendererVersion == null)
      {
         if (logger.isWarnEnabled())
         {
            logger.warn("no postulated webrenderer version set!");
         }

         process.setWebrendererDirectory(null);
         return true;
      }


      if (logger.isDebugEnabled())
      {
         logger.debug("analyze webrenderer version '" + webrendererVersion
               + "'");
      }

      if (!forceResolve)
      {
         // An existing candidate is enough here; it is handed to the process without a writability
         // check.
         Path clientWebrendererDirPath = PathUtils.findExistingPath(webrendererDirPaths);

         if (clientWebrendererDirPath != null)
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("analyze webrenderer dir: existing webrenderer dir: "
                     + clientWebrendererDirPath);
            }

            process.setWebrendererDirectory(clientWebrendererDirPath);
            return true;
         }
      }

      // From here resolve must run: the stored path, download and flag are what it checks before
      // doing anything.
      writableWebrendererDirPath = findWritablePath(webrendererDirPaths, "webrenderer");
      if (logger.isDebugEnabled())
      {
         logger.debug("found writable webrenderer dir: " + writableWebrendererDirPath);
      }

      fileDownload = registerFileDownload(webrendererUpdateFile);
      if (logger.isDebugEnabled())
      {
         logger.debug("registered webrenderer file download: " + fileDownload);
      }

      replaceExisting = forceResolve;

      return false;
   }


   @Override
   public void resolve(ClientProcess process) throws ResolveException,
         InterruptedException
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("resolve webrenderer directory");
      }

      // All three fields are filled only by the final branch of analyze, so this rejects a resolve
      // that was not preceded by it.
      if (fileDownload == null || writableWebrendererDirPath == null
            || replaceExisting == null)
      {
         throw new IllegalStateException("illegal resolver state!");
      }

      // A forced resolve removes the old directory so the unzip starts from empty.
      if (replaceExisting)
      {
         if (logger.isDebugEnabled())
         {
            logger.debug("delete webrenderer dir: " + writableWebrendererDirPath);
         }
         try
         {
            IOUtils.deleteDirectoryIfExists(writableWebrendererDirPath);
         } catch (IOException x)
         {
            logger.error("Failed to delete webrenderer directory!", x);
            throw new ResolveException(x);
         }
      }

      Path webrendererDirPath = download(writableWebrendererDirPath, fileDownload);
      process.setWebrendererDirectory(webrendererDirPath);
   }


   private Path download(Path writableWebrendererDirPath, FileDownload fileDownload)
         throws ResolveException, InterruptedException
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("download webrenderer dir: " + writableWebrendererDirPath);
      }

      try
      {
         // Created before the download so unzip has a target, including after a forced resolve has
         // just deleted it.
         if (!Files.exists(writableWebrendererDirPath))
         {
            Files.createDirectories(writableWebrendererDirPath);
         }

         resolverContext.downloadFile(fileDownload);
         IOUtils.unzip(fileDownload.getDownloadFilePath(),
               writableWebrendererDirPath);

         // The returned path is the writable directory itself; resolve passes it to the process.
         return writableWebrendererDirPath;
      } catch (InterruptedException x)
      {
         logger.warn("download of webrenderer file was interrupted!");
         // the partly filled directory goes, as on a failure below
         try
         {
            IOUtils.deleteDirectoryIfExists(writableWebrendererDirPath);
         } catch (IOException xx)
         {
            logger.warn(xx.getMessage(), xx);
         }
         throw x;
      } catch (Exception x)
      {
         logger.error(x.getMessage(), x);
         // cleanup
         try
         {
            IOUtils.deleteDirectoryIfExists(writableWebrendererDirPath);
         } catch (IOException xx)
         {
            logger.warn(xx.getMessage(), xx);
         }
         // Failures are wrapped, so callers see only ResolveException or InterruptedException.
         throw new ResolveException(x);
      } finally
      {
         // Runs on success as well as on both failure paths, so the archive file is removed in
         // every case, not only on failure.
         IOUtils.deleteIfExists(fileDownload.getDownloadFilePath());
      }
   }
}
