/*
 * Lets one side wait until another signals readiness, in two independent ways. The first is a
 * JVM-wide semaphore, released by one thread and awaited with a timeout by another. The second is
 * a lock file whose appearance ends a polling wait. The semaphore starts with no permits, so
 * waitForLock returns true only after a matching releaseLock call, and each release admits exactly
 * one wait. waitForLockFile deletes the file when it returns, and writeLockFile creates a fresh
 * file each time.
 */
package com.melmetra.login.process.arguments;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class LoaderShutdownCommand
{
    
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    /**
     * Shared by every caller in the JVM. A release made before anyone waits is kept as a permit
     * and satisfies the next wait at once.
     */
    private static final Semaphore sem = new Semaphore(0);

    public static boolean waitForLock(final LoggerFacade logger)
    {
        return waitForLock(DEFAULT_TIMEOUT_SECONDS, logger);
    }

    public static boolean waitForLock(final int timeoutSeconds, final LoggerFacade logger)
    {
        logger.debug("wait for lock");
        try
        {
            final boolean acquired = sem.tryAcquire(timeoutSeconds, TimeUnit.SECONDS);
            logger.debug("lock was acquired: " + acquired);
            return acquired;
        }
        catch (final InterruptedException x)
        {
            // An interrupted wait ends with false, the same result as a timeout.
            logger.warn(x.getMessage(), x);
            return false;
        }
    }

    public static void releaseLock(final LoggerFacade logger)
    {
        sem.release();
        if (logger.isDebugEnabled())
        {
            logger.debug("released lock, available permits: " + sem.availablePermits());
        }
    }

    public static boolean waitForLockFile(final Process process, final Path lockFilePath, final LoggerFacade logger)
    {
        return waitForLockFile(process, lockFilePath, DEFAULT_TIMEOUT_SECONDS, logger);
    }

    public static boolean waitForLockFile(final Process process, final Path lockFilePath, final int timeoutSeconds, final LoggerFacade logger)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("start waiting for file created: " + lockFilePath.toString());
        }
        final long startTime = System.currentTimeMillis();
        try
        {
            // The file is checked before the process, so a process that creates the file and then
            // exits still counts as success.
            while (!Files.exists(lockFilePath))
            {
                try
                {
                    // exitValue throws IllegalThreadStateException while the process runs. A
                    // normal return means it exited without creating the file, so waiting longer
                    // cannot help.
                    process.exitValue();
                    return false;
                }
                catch (final IllegalThreadStateException x)
                {
                    // process is still running
                }
                // Elapsed time is cut to whole seconds. With a 30 second timeout, 30999 ms gives
                // 30 and the wait goes on, while 31000 ms gives 31 and stops it. The real limit
                // can therefore run up to one second plus one poll past the timeout.
                if ((System.currentTimeMillis() - startTime) / 1000 > timeoutSeconds)
                {
                    return false;
                }
                Thread.sleep(100);
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("found created file: " + lockFilePath.toString());
            }
            return true;
        }
        catch (final InterruptedException x)
        {
            logger.error(x.getMessage(), x);
            return false;
        }
        finally
        {
            logger.debug("delete lock file");
            try
            {
                // Runs on every return path, so a found file is consumed, and a later wait needs a
                // new writeLockFile.
                Files.deleteIfExists(lockFilePath);
            }
            catch (final IOException x)
            {
                logger.warn("Failed to delete file: " + lockFilePath.toString(), x);
            }
        }
    }

    public static void writeLockFile(final Path lockFilePath, final LoggerFacade logger)
    {
        if (lockFilePath == null)
        {
            return;
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("create lock file: " + lockFilePath.toString());
        }
        try
        {
            // Deleting first keeps createFile from throwing FileAlreadyExistsException on a
            // leftover file. IO errors are only logged, so the caller is not told that the file
            // may be missing.
            Files.deleteIfExists(lockFilePath);
            Files.createFile(lockFilePath);
        }
        catch (final IOException x)
        {
            logger.error(x.getMessage(), x);
        }
    }
}
