/*
 * Prepares the client's working directory in two calls. analyze looks among the loader's working
 * dirs, each extended by a version-and-architecture folder. It returns true once it has set the
 * process's directory, either by reusing a directory or by copying one. Otherwise it stores a
 * writable path, an optional resource download and a replace flag for resolve. resolve then writes
 * a client properties file, unzips the downloaded resources there, and deletes the directory again
 * if a step fails or is interrupted.
 */
package com.melmetra.login.resolver;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.dependencies.ClientDependencies;
import com.melmetra.login.dependencies.ClientDependencyCreator;
import com.melmetra.login.dependencies.FileDependency;
import com.melmetra.login.process.ClientProcess;
import com.melmetra.login.util.FileDownload;
import com.melmetra.login.util.IOUtils;
import com.melmetra.login.util.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceFileDependencyResolver
      extends DownloadingFileDependencyResolver
{
   private final static Logger logger =
         LoggerFactory.getLogger(ResourceFileDependencyResolver.class);

   /**
    * Kept whole because resolve turns it into the properties file written into the directory.
    */
   private final ClientDependencies clientDependencies;

   private final String clientVersion;
   private final FileDependency resourceDependency;
   /**
    * Each loader working dir with the folder named in the constructor appended to it.
    */
   private final Path[] workingDirPaths;

   /**
    * Set by analyze only when a resolve is to follow; until then it is null, and resolve refuses
    * to run.
    */
   private Path writableWorkingDirPath;
   private FileDownload fileDownload;
   /**
    * A Boolean rather than boolean, so null can mark that analyze has not yet planned a resolve;
    * otherwise it holds the forceResolve flag.
    */
   private Boolean replaceExisting;


   public ResourceFileDependencyResolver(ResolverContext resolverContext,
                                         final ClientDependencies clientDependencies)
   {
      super(resolverContext);

      this.clientDependencies = clientDependencies;
      this.clientVersion = clientDependencies.getClientVersion();
      this.resourceDependency = clientDependencies.getClientResourcesFile();

      // For client version v and architecture string a, the folder is named 'v-a'.
      final String folderName = clientVersion + "-" + RuntimeInformation.getArchtype().getTypeString();
      workingDirPaths = PathUtils.extendsPathsWithPath(folderName, LoaderContext.getWorkingDirPaths());
   }


   @Override
   public boolean analyze(ClientProcess process, boolean forceValidate, boolean forceResolve)
         throws ResolveException
   {
      if (!forceResolve)
      {
         // A candidate that exists and is writable is used as it is, so no resolve step is needed.
         Path existingWritableWorkingDirPath = PathUtils.findExistingWritablePath(workingDirPaths);
         if (existingWritableWorkingDirPath != null)
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("analyze working dir: existing writable working dir: " + existingWritableWorkingDirPath);
            }

            process.setWorkingDirectory(existingWritableWorkingDirPath);
            return true;
         }

         // Otherwise an existing but not writable copy is copied into a writable location; the
         // local writableWorkingDirPath below hides the field, which stays unset on this path.
         Path clientWorkingDirPath = PathUtils.findExistingPath(workingDirPaths);
         Path writableWorkingDirPath = findWritablePath(workingDirPaths, "working");

         if (clientWorkingDirPath != null && writableWorkingDirPath != null)
         {
            if (logger.isDebugEnabled())
            {
               logger.debug("analyze working dir: copy existing dir '" + clientWorkingDirPath + "' to writable working dir: " + writableWorkingDirPath);
            }

            try
            {
               if (!Files.exists(writableWorkingDirPath))
               {
                  Files.createDirectories(writableWorkingDirPath);
               }
               IOUtils.copyDirectory(clientWorkingDirPath, writableWorkingDirPath, true);
               process.setWorkingDirectory(writableWorkingDirPath);
               return true;
            }
            catch (IOException x)
            {
               logger.error("Failed to copy working directory!", x);
               throw new ResolveException(x);
            }
         }
      }

      // Reached when forced, or when no existing directory could be reused or copied; from here
      // resolve must run.
      this.writableWorkingDirPath = findWritablePath(workingDirPaths, "working");
      if (logger.isDebugEnabled())
      {
         logger.debug("found writable working dir: " + this.writableWorkingDirPath);
      }

      if (resourceDependency != null)
      {
         fileDownload = registerFileDownload(resourceDependency);

         if (logger.isDebugEnabled())
         {
            logger.debug("registered resources file download: " + fileDownload);
         }
      } else
      {
         logger.warn("there is no registered resources download file!");
      }

      // A true forceResolve makes resolve delete the directory first, so it is rebuilt from
      // nothing.
      replaceExisting = forceResolve;

      return false;
   }


   @Override
   public void resolve(ClientProcess process) throws ResolveException, InterruptedException
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("resolve working directory");
      }

      // Both fields are set only by the final branch of analyze, so calling resolve without that
      // analyze result fails here.
      if (writableWorkingDirPath == null || replaceExisting  == null)
      {
         throw new IllegalStateException("illegal resolver state!");
      }

      if (replaceExisting)
      {
         if (logger.isDebugEnabled())
         {
            logger.debug("delete working dir: " + writableWorkingDirPath);
         }
         try
         {
            IOUtils.deleteDirectoryIfExists(writableWorkingDirPath);
         }
         catch (IOException x)
         {
            logger.error("Failed to delete working directory!", x);
            throw new ResolveException(x);
         }
      }

      try
      {
         if (!Files.exists(writableWorkingDirPath))
         {
            Files.createDirectories(writableWorkingDirPath);
         }

         // The properties file goes in first, under the name from getClientPropertiesFilename;
         // with no registered download it is the only file resolve adds.
         final Properties clientProperties = ClientDependencyCreator.createProperties(clientDependencies);
         final Path clientPropsPath = Paths.get(writableWorkingDirPath.toString(), getClientPropertiesFilename());
         IOUtils.saveProperties(clientProperties, clientPropsPath, "client dependency file");

         if (fileDownload != null)
         {
            download(writableWorkingDirPath, fileDownload);
         }
         // The process gets the directory only after every step succeeded; both catch blocks below
         // delete it instead.
         process.setWorkingDirectory(writableWorkingDirPath);
      }
      catch (InterruptedException x)
      {
         // An interruption leaves the directory as incomplete as a failure does.
         try
         {
            IOUtils.deleteDirectoryIfExists(writableWorkingDirPath);
         }
         catch (IOException xx)
         {
            logger.warn(xx.getMessage(), xx);
         }
         throw x;
      }
      catch (Exception x)
      {
         // Any other failure, including a failed properties write or unzip, is logged, the
         // directory is removed and the cause is wrapped in ResolveException.
         logger.error(x.getMessage(), x);
         //cleanup
         try
         {
            IOUtils.deleteDirectoryIfExists(writableWorkingDirPath);
         }
         catch (IOException xx)
         {
            logger.warn(xx.getMessage(), xx);
         }
         throw new ResolveException(x);
      }
   }


   private void download(Path writableWorkingDirPath, FileDownload fileDownload)
         throws Exception, InterruptedException
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("download working dir: " + writableWorkingDirPath);
      }
      try
      {
         // The context fetches the archive to the download's file path, which unzip then expands
         // into the directory.
         resolverContext.downloadFile(fileDownload);
         IOUtils.unzip(fileDownload.getDownloadFilePath(), writableWorkingDirPath);

      } catch (InterruptedException x)
      {
         logger.warn("download of resource file was interrupted!");
         throw x;
      } catch (Exception x)
      {
         throw x;
      } finally
      {
         // The downloaded archive is removed whether the unzip succeeded, failed or was
         // interrupted; deleting the half-filled directory is left to resolve.
         IOUtils.deleteIfExists(fileDownload.getDownloadFilePath());
      }
   }


   /**
    * Public and static, so the name can be computed without an instance; for architecture string a
    * it gives 'client-a.properties'.
    */
   public static String getClientPropertiesFilename()
   {
      return String.format("client-%s.properties", RuntimeInformation.toLoaderArchType().getTypeString());
   }
}
