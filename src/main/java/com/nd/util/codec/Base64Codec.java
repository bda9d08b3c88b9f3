package com.nd.util.codec;

import android.util.Base64;

/**
 * Base64 of binary fields (icons, photos, cipher text), without line breaks.
 */
public class Base64Codec {

	public static byte[] encode(byte[] data) {
		return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
	}

	public static String encodeToString(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** Bytes of Base64 text; null for null or malformed input. */
	public static byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
