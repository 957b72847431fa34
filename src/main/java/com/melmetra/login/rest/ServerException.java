/*
 * Unchecked error holding an HTTP status; for 503, getMessage gives 'server exception, error code:
 * 503'.
 */
package com.melmetra.login.rest;

public class ServerException extends RuntimeException
{
   private final int httpCode;

   public ServerException(final int httpCode)
   {
      this.httpCode = httpCode;
   }


   @Override
   public String getMessage()
   {
      return String.format("server exception, error code: %d", httpCode);
   }
}
