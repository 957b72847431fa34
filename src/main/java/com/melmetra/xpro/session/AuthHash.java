package com.melmetra.xpro.session;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthHash
{
	private final MessageDigest md;

	public AuthHash() throws NoSuchAlgorithmException {
		// Each instance owns one digest object, so calls on the same instance share its state and
		// are serialized through saltedHash.
		md = MessageDigest.getInstance("SHA-256"); // throws NoSuchAlgorithmException
	}

	/**
	 * Performs the initial hash. Note: The hashing itself is synchronized, because we cannot access the MessageDigest object safely 
	 * from multiple threads.
	 * @param password
	 * @param userSalt a salt specific for each user
	 */
	public byte[] doInitialHash(String password, byte[] userSalt) {
		byte[] pass = null;
		try {
			pass = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			// never happens
		}
		return saltedHash(pass, userSalt);
	}

	/**
	 * Yields SHA-256(salt || pass): reset drops any earlier input, and the salt goes in before the
	 * data. Synchronized so that another thread's reset or update cannot fall between these three
	 * steps.
	 */
	protected synchronized byte[] saltedHash(byte[] pass, byte[] salt) {
		md.reset();
		md.update(salt);
		return md.digest(pass);
	}

	public byte[] doHash(String password, byte[] userSalt, byte[] sessionSalt) {
		byte[] initDigest = doInitialHash(password, userSalt);
		// The second round hashes the 32-byte first digest with the session salt, so
		// doPasswordHash(doInitialHash(p, u), s) gives the same bytes.
		return saltedHash(initDigest, sessionSalt);
	}
	
	public byte[] doPasswordHash(byte[] pwHash, byte[] sessionSalt) {
		return saltedHash(pwHash, sessionSalt);
	}
	
	/**
	 * Returns true, if both byte arrays contain the same content.
	 * @param passwordHash
	 * @param rawCred
	 * @return true/false
	 */
	public boolean compare(byte[] passwordHash, byte[] rawCred) {
		return MessageDigest.isEqual(passwordHash, rawCred);
	}
}
