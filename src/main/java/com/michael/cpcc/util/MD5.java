/*
 * Hashes text to a lowercase hex string. The class keeps no state, so getInstance always returns
 * the one shared object.
 */
package com.michael.cpcc.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final MD5 instance = new MD5();

	public static MD5 getInstance() {
		return instance;
	}

	/** lowercase hex MD5 of text's UTF-8 bytes */
	public String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask maps the signed byte to 0–255, so -1 prints "ff", and %02x pads 10 to
				// "0a", which always gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
