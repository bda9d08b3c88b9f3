package com.nd.security.crypto;

import com.nd.common.crypto.CryptoHelper;

/**
 * Signature of the handshake: the data encrypted with the device's sign key. Null when it fails.
 */
public class CipherUtil {

	public static byte[] encrypt(byte[] key, byte[] data) {
		if (key == null || data == null) {
			return null;
		}
		try {
			return new CryptoHelper(key).encrypt(data);
		} catch (Exception e) {
			return null;
		}
	}
}
