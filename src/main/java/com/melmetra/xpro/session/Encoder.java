/*
 * Static helpers convert bytes to Base64 text and back. decode rejects text with characters
 * outside the Base64 alphabet by throwing IllegalArgumentException, instead of letting the codec
 * skip them.
 */
package com.melmetra.xpro.session;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class Encoder
{

	private Encoder() {}


	public static String encode(byte[] raw) {
		try {
			byte[] base64 = Base64.encodeBase64(raw);
			return new String(base64, "US-ASCII");
		} catch (UnsupportedEncodingException uee) {
			// can't happen..
		}
		// Reached only if US-ASCII were unsupported, and Java requires every platform to support
		// it.
		return null;
	}

	public static byte[] decode(String base64Data) {
		try {
			byte[] base64 = base64Data.getBytes("US-ASCII");
			if (Base64.isBase64(base64)) {
				return Base64.decodeBase64(base64);
			} else {
				throw new IllegalArgumentException("not base64 input");
			}
		} catch (UnsupportedEncodingException uee) {
			// can't happen..
		}
		return null;		
	}
}
