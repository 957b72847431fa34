/*
 * Stand-in for the real client program that the loader downloads and starts. It reads the
 * arguments the loader passed (MELMETRA or CLS), appends one line about them and the Java it runs
 * on to stub-client.log in its working directory and signals its start: a client started as a new
 * process gets a lock file path and creates that file; a client started in the loader's JVM gets
 * none and releases the loader's lock instead. Then main returns; it never calls System.exit.
 */
package com.melmetra.xpro.client;

import com.melmetra.login.process.arguments.ClientArguments;
import com.melmetra.login.process.arguments.ClsClientArguments;
import com.melmetra.login.process.arguments.CustomerClientArguments;
import com.melmetra.login.process.arguments.LoaderShutdownCommand;
import com.melmetra.login.process.arguments.LoggerFacade;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

public class StubClient
{
    public static final String LOG_FILENAME = "stub-client.log";

    public static void main(final String[] args) throws IOException
    {
        final LoggerFacade logger = new StderrLogger();
        final ClientArguments clientArgs;
        final String received;
        if (CustomerClientArguments.areClientArguments(args, logger))
        {
            final CustomerClientArguments customerArgs = CustomerClientArguments.createClientArguments(args, logger);
            clientArgs = customerArgs;
            received = "MELMETRA sessionId=" + isGiven(customerArgs.getSessionId())
                    + " key=" + (customerArgs.getEncryptorKeyBytes() != null && customerArgs.getEncryptorKeyBytes().length > 0);
        }
        else if (ClsClientArguments.areClientArguments(args, logger))
        {
            final ClsClientArguments clsArgs = ClsClientArguments.createClientArguments(args, logger);
            clientArgs = clsArgs;
            received = "CLS password=" + isGiven(clsArgs.getPassword());
        }
        else
        {
            throw new IllegalArgumentException("no client arguments");
        }

        final boolean newProcess = clientArgs.getLockFilePath() != null;
        final String line = Instant.now() + " " + received + " start=" + (newProcess ? "process" : "in-jvm")
                + " user=" + clientArgs.getUsername() + " url=" + clientArgs.getCustomerUrl()
                + " server=" + clientArgs.getRealServerUrl() + " locale=" + clientArgs.getLocale()
                + " java=" + System.getProperty("java.home") + System.lineSeparator();
        Files.write(Paths.get(LOG_FILENAME), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);

        if (newProcess)
        {
            LoaderShutdownCommand.writeLockFile(clientArgs.getLockFilePath(), logger);
        }
        else
        {
            LoaderShutdownCommand.releaseLock(logger);
        }
    }

    private static boolean isGiven(final String value)
    {
        return value != null && !value.isEmpty();
    }

    /**
     * Needs no logging library: in a new process only this jar is on the classpath.
     */
    private static class StderrLogger implements LoggerFacade
    {
        @Override
        public boolean isDebugEnabled()
        {
            return false;
        }

        @Override
        public void debug(final String message)
        {
        }

        @Override
        public void warn(final String message, final Exception e)
        {
            System.err.println("WARN " + message);
            e.printStackTrace();
        }

        @Override
        public void error(final String message, final Exception e)
        {
            System.err.println("ERROR " + message);
            e.printStackTrace();
        }
    }
}
