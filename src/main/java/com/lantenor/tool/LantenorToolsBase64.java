package com.lantenor.tool;

import android.util.Base64;

/**
 * Base64 for the values LantenorToolsUtils keeps in SharedPreferences and sends as text.
 */
public class LantenorToolsBase64 {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	/**
	 * An empty string gives an empty array.
	 */
	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
