/*
 * Launches the client as a separate operating-system process. Subclasses supply the command line
 * and working directory, and startClient runs them through ProcessBuilder. It then waits for the
 * client's lock file before it reports success to the listener. The static helpers format quoted
 * arguments for launcher scripts, and the add methods merge in clientProcessProperties.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.ProcessStartedListener;
import com.melmetra.login.process.arguments.LoaderShutdownCommand;
import com.melmetra.login.util.LoggerFacadeAdapter;

import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InProcessClientProcessStarter extends AbstractClientProcessStarter {

    private static final Logger logger = LoggerFactory.getLogger(InProcessClientProcessStarter.class);

    protected InProcessClientProcessStarter(ProcessStartedListener processStartedListener) {
        super(processStartedListener);
    }

    abstract List<String> buildCommandList(ClientProcess clientProcess);

    abstract Path getProcessWorkingDirectory(ClientProcess clientProcess);

    @Override
    public void startClient(ClientProcess clientProcess) throws StartProcessException {
        logger.debug("start client in new process");

        // Both subclass hooks run before the try, so their exceptions, such as an
        // IllegalStateException for a missing binary, reach the caller unwrapped and unlogged.
        List<String> argList = buildCommandList(clientProcess);

        if(logger.isDebugEnabled()) {
            logger.debug("command list: " + argList.toString());
        }

        Path processWorkingDirectory = getProcessWorkingDirectory(clientProcess);

        if(logger.isDebugEnabled()) {
            logger.debug("working directory: " + processWorkingDirectory.toString());
        }

        if(logger.isDebugEnabled()) {
            logger.debug("client process working directory: " + clientProcess.getWorkingDirectory());
        }

        ProcessBuilder builder = new ProcessBuilder(argList.toArray(new String[argList.size()]));
        builder.directory(processWorkingDirectory.toFile());

        try {
            Process process = builder.start();
            logger.debug("customer started!");

            this.postProcessBuilderStart(process);

            // waitForLockFile gets the process, this lock file path and the configured timeout; a
            // false result counts as a failed start.
            Path lockFilePath = clientProcess.getClientArguments().getLockFilePath();

            int timeoutSeconds = LoaderContext.getStartProcessTimeoutSeconds();
            logger.debug("waiting for started client process with timeout: " + timeoutSeconds + "s");
            boolean commandReceived = LoaderShutdownCommand.waitForLockFile(process, lockFilePath, timeoutSeconds, new LoggerFacadeAdapter(logger));
            if(! commandReceived) {
                logger.warn("failed to receive loader shutdown command!");
                // exitValue throws IllegalThreadStateException while the process still runs, so
                // only a live client is destroyed; one that already exited is just logged. Either
                // way the start fails.
                try {
                    logger.debug("test process exit value");
                    int exitValue = process.exitValue();
                    logger.debug("exit value is " + exitValue);
                } catch (IllegalThreadStateException ignore) {
                    logger.debug("client process is running!");
                    process.destroy();
                    logger.debug("client process destroyed");
                }
                throw new StartProcessException("client process exit unexpectedly");
            }
            logger.debug("customer frame visible!");

            // true is passed here, while the in-thread starter passes false.
            processStartedListener.handleProcessStartedEvent(true);
        }  catch (StartProcessException x) {
            logger.error(x.getMessage());
            throw x;
        } catch (Exception x) {
                logger.error("Failed to start customer",x);
                throw new StartProcessException(x);
            }
        }

    /**
     * Runs right after the process starts and before the lock-file wait; the default only logs.
     */
    protected void postProcessBuilderStart(Process process) {
        logger.debug("postProcessBuilderStart");
    }

    /**
     * Joins the paths with the platform path separator inside one pair of double quotes. For
     * example, [a.jar, b.jar] on Linux gives "a.jar:b.jar" with the quotes kept, and an empty list
     * gives just two quotes.
     */
    protected static String buildClasspath(List<Path> jarFiles) {
        StringBuffer sb = new StringBuffer();
        sb.append('"');
        Iterator<Path> iterator = jarFiles.listIterator();
        while (iterator.hasNext()) {
            Path jarFile = iterator.next();
            sb.append(jarFile.toString());
            if(iterator.hasNext()) {
                sb.append(File.pathSeparatorChar);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    protected List<String> addClientJvmParameter(List<String> jvmParameter) {
        return this.clientProcessProperties.combineJvmParameter(jvmParameter);
    }

    protected List<String> addClientSystemProperties(List<String> systemProperties) {
        return this.clientProcessProperties.combineSystemProperties(systemProperties);
    }

    /**
     * Quotes the items like buildClasspath but uses the delimiter the caller gives, e.g. [-Xmx1g,
     * -Dk=v] with "|" gives "-Xmx1g|-Dk=v" inside quotes.
     */
    protected static String concatListItems(List<String> items, String delimiter) {
        StringBuffer sb = new StringBuffer();
        sb.append('"');
        Iterator<String> iter = items.iterator();
        while (iter.hasNext()) {
            String item = iter.next();
            sb.append(item);
            if(iter.hasNext()) {
                sb.append(delimiter);
            }
        }
        sb.append('"');
        return sb.toString();
    }

}
