/*
 * Protects a clear credential by encrypting its secret with the encryptor derived from the
 * challenge's key agreement, keeping the username and the credential kind, token or password,
 * unchanged.
 */
package com.melmetra.login.auth.xpro;

import com.melmetra.login.auth.Credential;
import com.melmetra.login.rest.xpro.AuthenticationChallengeResponse;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

public class AsymmetricAuthenticationHandler extends AuthenticationHandler {

	public AsymmetricAuthenticationHandler(AuthenticationChallengeResponse challenge) throws NoSuchAlgorithmException, GeneralSecurityException {
		super(challenge);
	}

	@Override
	public Credential getSecureLoginCredential(Credential clearCredential) {
		// Only the token or only the password is encrypted, depending on which kind the credential
		// is.
		if (clearCredential.isTokenCredential()) {
			return Credential.createTokenCredential(clearCredential.getUsername(), getEncryptor().encrypt(clearCredential.getToken()));
		} else {
			return Credential.createPasswordCredential(clearCredential.getUsername(), getEncryptor().encrypt(clearCredential.getPassword()));	
		}
	}

}
