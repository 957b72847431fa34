/*
 * Picks the handler subclass from the challenge's authentication mode, HASH or ASYMMETRIC, while
 * any other mode raises IllegalArgumentException; key-agreement errors from the constructors
 * propagate to the caller.
 */
package com.melmetra.login.auth.xpro;

import com.melmetra.login.rest.xpro.AuthenticationChallengeResponse;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

public class AuthenticationHandlerFactory {

  public static AuthenticationHandler create(AuthenticationChallengeResponse challenge) throws NoSuchAlgorithmException, GeneralSecurityException {
    switch (challenge.getAuthenticationMode()) {
    case HASH:
      return new HashAuthenticationHandler(challenge);
    case ASYMMETRIC:
      return new AsymmetricAuthenticationHandler(challenge);
    default:
      throw new IllegalArgumentException("Failed to create authentication handler");
    }
  }

}
