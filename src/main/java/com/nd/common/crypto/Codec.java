/*
 * Hashes the whole array with MD5 and writes each of the 16 bytes as two hex digits, high nibble
 * first. Null input gives null.
 */
package com.nd.common.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of a packet body: lowercase MD5 hex (32 characters).
 */
public class Codec {

	public static String digest(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(32);
			for (byte b : md5) {
				// Masking keeps negative bytes in the range 0..15; for example, byte 0xA5 gives
				// 'a' and then '5'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
