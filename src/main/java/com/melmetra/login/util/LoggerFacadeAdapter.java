/*
 * Wraps an slf4j Logger behind the LoggerFacade interface and forwards each call unchanged to the
 * Logger method of the same name. The level check, the message and the exception all reach the
 * caller's logger as given.
 */
package com.melmetra.login.util;

import com.melmetra.login.process.arguments.LoggerFacade;

import org.slf4j.Logger;

/**
 * Lets the argument classes, which know no logging library, log through the caller's slf4j logger.
 */
public class LoggerFacadeAdapter implements LoggerFacade {

    private final Logger logger;

    public LoggerFacadeAdapter(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public boolean isDebugEnabled() {
        // Lets callers skip building a debug message that the logger would drop.
        return logger.isDebugEnabled();
    }

    @Override
    public void debug(final String message) {
        logger.debug(message);
    }

    @Override
    public void warn(final String message, final Exception e) {
        logger.warn(message, e);
    }

    @Override
    public void error(final String message, final Exception e) {
        logger.error(message, e);
    }
}
