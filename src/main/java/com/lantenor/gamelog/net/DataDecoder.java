package com.lantenor.gamelog.net;

import android.util.Base64;

/**
 * Decodes Base64 data sent by the pay server (plain or URL-safe alphabet).
 */
public class DataDecoder {
	public static byte[] decode(String text) throws GameLogException {
		try {
			return Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new GameLogException(e.getMessage());
		}
	}
}
