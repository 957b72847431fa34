/*
 * Carries a numeric password-change error code, taken together with the message from a
 * PasswordChangeError, or given alone, in which case the message is null.
 */
package com.melmetra.login.rest;

/**
 * Exception for password change request.
 */
public class PasswordChangeException extends Exception
{
   private final int errorCode;

   public PasswordChangeException(final PasswordChangeError error)
   {
      super(error.getMessage());
      this.errorCode = error.getErrorCode();
   }


   public PasswordChangeException(int errorCode)
   {
      this.errorCode = errorCode;
   }


   public int getErrorCode()
   {
      return errorCode;
   }
}
