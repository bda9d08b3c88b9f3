package com.nd.lib.crypto;

import java.io.UnsupportedEncodingException;

/**
 * Hex and text conversions of key and cipher bytes.
 */
public class CodecUtil {

	/** Bytes of a hex string; null for null or malformed input. */
	public static byte[] hexToBytes(String hex) {
		if (hex == null || (hex.length() & 1) != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public static String bytesToString(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
