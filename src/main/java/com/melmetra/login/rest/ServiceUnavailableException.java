package com.melmetra.login.rest;

/**
 * indicates that service is unavailable
 */
public class ServiceUnavailableException extends RuntimeException
{
   /**
    * Fixed message, since the exception carries no other data.
    */
   @Override
   public String getMessage()
   {
      return "service unavailable";
   }
}
