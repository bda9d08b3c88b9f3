package com.lantenor.gamelog.net;

import android.util.Base64;

/**
 * Encodes a binary parameter as URL-safe Base64 text without padding or line breaks.
 */
public class ParamEncoder {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
