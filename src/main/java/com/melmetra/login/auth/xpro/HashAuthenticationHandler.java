/*
 * Secures a login credential by hashing its token or password with the user and session salts of
 * the base handler and encoding the hash. The username and the kind of credential stay the same.
 */
package com.melmetra.login.auth.xpro;

import com.melmetra.login.auth.Credential;
import com.melmetra.login.rest.xpro.AuthenticationChallengeResponse;
import com.melmetra.xpro.session.Encoder;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

public class HashAuthenticationHandler extends AuthenticationHandler {

	public HashAuthenticationHandler(final AuthenticationChallengeResponse challenge) throws NoSuchAlgorithmException, GeneralSecurityException {
		super(challenge);
	}

	@Override
	public Credential getSecureLoginCredential(final Credential clearCredential) {
		// Tokens and passwords are hashed the same way; only the field that is read and the
		// factory that is called differ.
		if (clearCredential.isTokenCredential()) {
			return Credential.createTokenCredential(clearCredential.getUsername(),
					Encoder.encode(authHash.doHash(clearCredential.getToken(), userSalt, sessionSalt)));
		} else {
			return Credential.createPasswordCredential(clearCredential.getUsername(),
					Encoder.encode(authHash.doHash(clearCredential.getPassword(), userSalt, sessionSalt)));
		}
	}

}
