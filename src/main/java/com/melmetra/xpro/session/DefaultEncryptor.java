/*
 * Encrypts and decrypts strings and byte arrays with AES, using a key made from the first 16 bytes
 * of the supplied array. The string methods turn text into UTF-8 bytes, call the byte methods, and
 * carry the ciphertext as US-ASCII Base64. The byte methods share one Cipher and re-initialise it
 * under the object lock on every call. Null input returns null at each level.
 */
package com.melmetra.xpro.session;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class DefaultEncryptor implements Encryptor
{
	private final byte[] keyBytes;
	private final SecretKey key;
	private final Cipher cipher;

	public DefaultEncryptor(byte[] keyBytes) throws IllegalArgumentException, NoSuchAlgorithmException {
		this.keyBytes = keyBytes;
		try {
			// Only bytes 0 to 15 form the key. An array shorter than 16 bytes makes SecretKeySpec
			// throw IllegalArgumentException, which is rethrown unchanged.
			this.key = new SecretKeySpec(keyBytes, 0, 16, "AES");
			this.cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (IllegalArgumentException iae) {
			throw iae;
		} catch (NoSuchAlgorithmException nae){
			throw nae;
		} catch (Exception e) {
			// Other failures, such as NoSuchPaddingException, are wrapped so the constructor
			// declares only two exception types.
			throw new IllegalArgumentException(e.getMessage(), e);
		}

	}

	/* (non-Javadoc)
	 * @see com.melmetra.xpro.session.Encryptor#encrypt(java.lang.String)
	 */
	@Override
	public String encrypt(String text) throws EncryptorException {
		if (text == null) return null;
		try {
			byte[] plaintext = text.getBytes("UTF-8");
			byte[] cipherText = encrypt(plaintext);
			// PKCS5 padding rounds the ciphertext up to a multiple of 16 bytes. For example, 5
			// bytes of text become 16 bytes, which become 24 Base64 characters.
			return new String(Base64.encodeBase64(cipherText), "US-ASCII");
		} catch (UnsupportedEncodingException uee) {
			throw new EncryptorException(uee);
		} 
	}

	/* (non-Javadoc)
	 * @see com.melmetra.xpro.session.Encryptor#encrypt(byte[])
	 */
	@Override
	public synchronized byte[] encrypt(byte[] clearData) throws EncryptorException {
		if (clearData == null) return null;
		try {
			// Both encrypt and decrypt switch the cipher's mode, so init must come first. Without
			// synchronized, another thread could change the mode in the middle of an operation.
			cipher.init(Cipher.ENCRYPT_MODE, this.key);
			return cipher.doFinal(clearData);
		} catch (GeneralSecurityException gse) {
			throw new EncryptorException(gse);
		}
	}

	/* (non-Javadoc)
	 * @see com.melmetra.xpro.session.Encryptor#decrypt(java.lang.String)
	 */
	@Override
	public String decrypt(String base64enc) throws EncryptorException {
		if (base64enc == null) return null;
		try {
			byte[] ciphertext = Base64.decodeBase64(base64enc.getBytes("US-ASCII"));
			byte[] rawPlaintext = decrypt(ciphertext);
			return new String(rawPlaintext, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			throw new EncryptorException(uee);
		} 
	}

	/* (non-Javadoc)
	 * @see com.melmetra.xpro.session.Encryptor#decrypt(byte[])
	 */
	@Override
	public synchronized byte[] decrypt(byte[] ciphertext) throws EncryptorException {
		if (ciphertext == null) return null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, this.key);
			// A wrong key or damaged input normally fails here with a padding error, which reaches
			// the caller as EncryptorException.
			return cipher.doFinal(ciphertext);
		} catch (GeneralSecurityException gse) {
			throw new EncryptorException(gse);
		}
	}

	/* (non-Javadoc)
	 * @see com.melmetra.xpro.session.Encryptor#getKeyBytes()
	 */
	@Override
	public byte[] getKeyBytes() {
		return this.keyBytes;
	}
}
