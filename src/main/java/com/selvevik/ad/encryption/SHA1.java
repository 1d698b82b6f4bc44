/*
 * Hashes a string with SHA-1 and returns the digest as 40 lowercase hex characters.
 */
package com.selvevik.ad.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

	/**
	 * The lowercase hex SHA-1 of the string's UTF-8 bytes.
	 */
	public static String SHA(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(origin.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0 to 255, so byte -1 becomes "ff" and every
				// byte adds two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
