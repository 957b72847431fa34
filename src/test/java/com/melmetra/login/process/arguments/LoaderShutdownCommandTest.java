package com.melmetra.login.process.arguments;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.util.LoggerFacadeAdapter;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * The loader waits until the started client signals: by lock file (new process) or by releasing
 * the lock (same JVM); a client that does not signal fails the start.
 */
class LoaderShutdownCommandTest
{
    private static final LoggerFacade LOGGER = new LoggerFacadeAdapter(LoggerFactory.getLogger(LoaderShutdownCommandTest.class));

    @Test
    void clientThatEndsWithoutSignallingFailsTheStartAtOnce(@TempDir final Path dir) throws Exception
    {
        // The true program exits at once without a lock file. waitFor makes sure it has ended
        // before the wait starts.
        final Process ended = new ProcessBuilder("true").start();
        ended.waitFor();
        final long start = System.currentTimeMillis();
        assertFalse(LoaderShutdownCommand.waitForLockFile(ended, dir.resolve("client.lock"), 10, LOGGER));
        // The wait must stop within 5 seconds once the process has ended.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    void inProcessClientThatDoesNotSignalTimesOut()
    {
        // Nothing takes the lock here, so the wait ends with false after its limit of 1.
        assertFalse(LoaderShutdownCommand.waitForLock(1, LOGGER));
    }
}
