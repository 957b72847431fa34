/*
 * Starts the client inside this JVM on a new thread. The subclass picks the class loader. The
 * thread applies system properties, calls the client's static main, then calls the client-side
 * waitForLock before it notifies the listener. Meanwhile the calling thread blocks on an Exchanger
 * until the worker hands over null on success or its failure, which it rethrows as
 * StartProcessException.
 */
package com.melmetra.login.process;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.ProcessStartedListener;
import com.melmetra.login.process.arguments.LoaderShutdownCommand;
import com.melmetra.login.process.arguments.LoggerFacade;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InThreadClientProcessStarter extends AbstractClientProcessStarter {

    private static final Logger logger = LoggerFactory.getLogger(InThreadClientProcessStarter.class);

    protected InThreadClientProcessStarter(ProcessStartedListener processStartedListener) {
        super(processStartedListener);
    }

    abstract ClassLoader getClientThreadContextClassLoader(ClientProcess clientProcess) throws StartProcessException;

    @Override
    public void startClient(ClientProcess clientProcess) throws StartProcessException {
        // Runs on the calling thread, so a StartProcessException from the subclass surfaces before
        // any thread starts.
        ClassLoader classloader = getClientThreadContextClassLoader(clientProcess);

        // Carries one value from the worker to the caller; the caller offers null and receives the
        // worker's failure.
        Exchanger<Exception> exchanger = new Exchanger<>();

        final Thread thread = new Thread() {
            @Override
            public void run() {
                // Backup is a copy of the current properties; it is restored only on failure, so on
                // success the client's properties stay set for the whole JVM.
                Properties systemPropertiesBackup = (Properties) System.getProperties().clone();
                Exception failure = null;
                // main runs synchronously on this thread, so the lock wait begins only when main
                // returns; if main runs longer than 180 seconds, the caller times out.
                try {
                    this.applySystemProperties(clientProcess.getSystemProperties());

                    Class<?> clazz = classloader.loadClass(clientProcess.getMainClassName());
                    Method method = clazz.getMethod("main", String[].class);

                    // The array is wrapped in Object[] so that invoke passes it as the single
                    // String[] parameter and does not spread it as varargs.
                    method.invoke(null, new Object[] {clientProcess.getClientArguments().toArgumentArray()});
                    logger.debug("client main class invoked");
                    waitForLock();
                    processStartedListener.handleProcessStartedEvent(false);
                } catch (Exception x) {
                    System.setProperties(systemPropertiesBackup);
                    logger.error(x.getMessage(), x);
                    failure = x;
                } finally {
                    try {
                        // Always runs, so the waiting caller gets null on success or the
                        // exception, unless its 180-second wait has already ended, in which case
                        // this gives up after as long.
                        exchanger.exchange(failure, 180, TimeUnit.SECONDS);
                    } catch (InterruptedException x) {
                        // Restores the interrupt flag and ends the thread; the caller then gets no
                        // value and waits for its own timeout.
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(x);
                    } catch (TimeoutException x) {
                        // no caller waits any more
                    }
                }
            }

            // Merges the list through clientProcessProperties into a map and sets each entry whose
            // value is non-null; a null list leaves the properties as they are.
            private void applySystemProperties(List<String> systemProperties) {
                if(systemProperties!=null) {
                    Map<String, String> clientProperties = clientProcessProperties.combineSystemPropertiesMap(systemProperties);
                    for (String key : clientProperties.keySet()) {
                        String value = clientProperties.get(key);
                        if(value!=null) {
                            System.setProperty(key, value);
                        }
                    }
                }
            }

            // Every type is resolved through the client class loader and called reflectively, so
            // the command, the LoggerFacade parameter type and the logger all come from the
            // client's side.
            private void waitForLock() throws StartProcessException {
                boolean acquired = true;
                try {
                    Class<?> commandClazz = classloader.loadClass(LoaderShutdownCommand.class.getName());
                    Class<?> loggerFacadeClazz = classloader.loadClass(LoggerFacade.class.getName());
                    Method waitMethod = commandClazz.getMethod("waitForLock", int.class, loggerFacadeClazz);

                    Class<?> loggerFacadeAdapterClazz = classloader.loadClass("com.melmetra.xpro.client.LoggerFacadeAdapter");
                    Class<?> loggerFactoryClazz = classloader.loadClass(LoggerFactory.class.getName());
                    Method loggerFactoryMethod = loggerFactoryClazz.getMethod("getLogger", String.class);
                    // The logger comes from the client-side LoggerFactory under the
                    // ClientProcessStarter name and is wrapped in the adapter class loaded by
                    // name.
                    Object loggerObject = loggerFactoryMethod.invoke(null, "com.melmetra.login.process.ClientProcessStarter");
                    Class<?> loggerClazz = classloader.loadClass(Logger.class.getName());
                    Object clientLoggerFacadeObject = loggerFacadeAdapterClazz.getDeclaredConstructor(loggerClazz).newInstance(loggerObject);

                    int timeoutSeconds = LoaderContext.getStartProcessTimeoutSeconds();
                    Object ret = waitMethod.invoke(null, timeoutSeconds, clientLoggerFacadeObject);
                    logger.debug("wait for lock invoked, with timeout: " + timeoutSeconds + "s");

                    // Only an explicit false fails the start; a non-Boolean result throws into the
                    // catch below, so it counts as acquired, like any reflection error.
                    if (ret instanceof Boolean) {
                        acquired = (Boolean)ret;
                        logger.debug("wait for lock invoked, acquired: " + acquired);
                    } else {
                        //fall back, acquired == true
                        logger.warn("wait for lock invoked, unknown return value!");
                        throw new RuntimeException();
                    }
                } catch (Throwable x) {
                    //fall back, acquired == true
                    logger.warn(x.getMessage(), x);
                }
                if(! acquired) {
                    throw new StartProcessException("client could not be started!");
                }
            }
        };

        // Set before start so that code the client runs on this thread, main included, sees the
        // chosen loader as its context class loader.
        thread.setContextClassLoader(classloader);
        thread.start();

        try {
            // Waits up to 180 seconds for the worker; a timeout or an interrupt becomes
            // StartProcessException even though the worker may still be running the client.
            Exception failure = exchanger.exchange(null, 180, TimeUnit.SECONDS);
            if (failure!=null) {
                throw new StartProcessException(failure);
            }
            logger.debug("customer frame visible!");
        } catch (InterruptedException x) {
            Thread.currentThread().interrupt();
            throw new StartProcessException(x);
        } catch (TimeoutException x) {
            throw new StartProcessException(x);
        }
    }

}
