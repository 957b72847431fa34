/*
 * Narrow logging interface; the argument parser checks isDebugEnabled before building its debug
 * summary.
 */
package com.melmetra.login.process.arguments;

public interface LoggerFacade {
  boolean isDebugEnabled();
  void debug(String message);
  void warn(String message, Exception e);
  void error(String message, Exception e);
}
