/*
 * Stand-in for the real client program's adapter: the loader's in-JVM starters load this class by
 * name through the client's class loader and pass an slf4j logger to wait for the client's start.
 */
package com.melmetra.xpro.client;

import com.melmetra.login.process.arguments.LoggerFacade;

import org.slf4j.Logger;

public class LoggerFacadeAdapter implements LoggerFacade
{
    private final Logger logger;

    public LoggerFacadeAdapter(final Logger logger)
    {
        this.logger = logger;
    }

    @Override
    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }

    @Override
    public void debug(final String message)
    {
        logger.debug(message);
    }

    @Override
    public void warn(final String message, final Exception e)
    {
        logger.warn(message, e);
    }

    @Override
    public void error(final String message, final Exception e)
    {
        logger.error(message, e);
    }
}
