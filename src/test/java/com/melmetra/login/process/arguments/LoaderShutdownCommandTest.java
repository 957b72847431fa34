package com.melmetra.login.process.arguments;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.util.LoggerFacadeAdapter;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * The loader waits until the started client signals: by lock file (new process) or by releasing
 * the lock (same JVM).
 */
class LoaderShutdownCommandTest
{
    private static final LoggerFacade LOGGER = new LoggerFacadeAdapter(LoggerFactory.getLogger(LoaderShutdownCommandTest.class));

    @Test
    void loaderSeesTheLockFileOfItsClientProcess(@TempDir final Path dir) throws Exception
    {
        final Path lockFile = dir.resolve("client.lock");
        final Process client = new ProcessBuilder("sleep", "30").start();
        try
        {
            new Thread(() -> {
                sleep(300);
                LoaderShutdownCommand.writeLockFile(lockFile, LOGGER);
            }).start();
            assertTrue(LoaderShutdownCommand.waitForLockFile(client, lockFile, 10, LOGGER));
            assertFalse(Files.exists(lockFile));
        }
        finally
        {
            client.destroy();
        }

        // a client that ends without signalling fails the start at once, not after the timeout
        final Process ended = new ProcessBuilder("true").start();
        ended.waitFor();
        final long start = System.currentTimeMillis();
        assertFalse(LoaderShutdownCommand.waitForLockFile(ended, lockFile, 10, LOGGER));
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    void loaderSeesTheReleaseOfItsInProcessClient()
    {
        new Thread(() -> {
            sleep(300);
            LoaderShutdownCommand.releaseLock(LOGGER);
        }).start();
        assertTrue(LoaderShutdownCommand.waitForLock(10, LOGGER));
        assertFalse(LoaderShutdownCommand.waitForLock(1, LOGGER));
    }

    private static void sleep(final long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (final InterruptedException x)
        {
            Thread.currentThread().interrupt();
        }
    }
}
