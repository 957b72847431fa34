/*
 * Contract for symmetric encryption of strings and byte arrays. EncryptorException is unchecked,
 * so callers need not catch checked crypto or charset errors.
 */
package com.melmetra.xpro.session;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public interface Encryptor
{

	public String encrypt(String text) throws EncryptorException;

	public byte[] encrypt(byte[] clearData) throws EncryptorException;

	public String decrypt(String base64enc) throws EncryptorException;

	public byte[] decrypt(byte[] ciphertext) throws EncryptorException;
	
	public byte[] getKeyBytes();

	@SuppressWarnings("serial")
	class EncryptorException extends RuntimeException
	{
		/**
		 * Only these two causes can be wrapped, matching the checked exceptions that the
		 * implementation catches.
		 */
		public EncryptorException(GeneralSecurityException gse){
			super(gse);
		}
		public EncryptorException(UnsupportedEncodingException uee) {
			super(uee);
		}

	}

}
