/*
 * Keeps the raw key array as given and builds a new Cipher inside run on every call, so no cipher
 * state carries from one call to the next. Every encrypt and decrypt overload ends in run, each
 * with its own mode. The key is checked and, if needed, hashed again on each call rather than once
 * in the constructor.
 */
package com.nd.common.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import com.nd.util.codec.Base64Codec;

/**
 * Body encryption of the platform protocol (packet mode 2): AES/ECB/PKCS5Padding. A key that is
 * not 16, 24 or 32 bytes long is first reduced to its 16-byte MD5. Strings are encrypted as UTF-8;
 * string cipher text is Base64.
 */
public class CryptoHelper {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private final byte[] key;

	public CryptoHelper(byte[] key) {
		this.key = key;
	}

	private SecretKeySpec keySpec() throws NoSuchAlgorithmException, InvalidKeyException {
		// A null or empty key fails with InvalidKeyException before any data is touched.
		if (key == null || key.length == 0) {
			throw new InvalidKeyException("no key");
		}
		byte[] k = key;
		// Any other length is hashed. For example, a 10-byte key becomes its 16-byte MD5 and gives
		// AES-128, while a 24-byte key is used unchanged for AES-192.
		if (k.length != 16 && k.length != 24 && k.length != 32) {
			k = MessageDigest.getInstance("MD5").digest(k);
		}
		return new SecretKeySpec(k, "AES");
	}

	private byte[] run(int mode, byte[] data) throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		// A fresh Cipher per call means no Cipher object is shared between calls.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, keySpec());
		// With PKCS5 padding, cipher text is always a multiple of 16 bytes, so 20 bytes of input
		// give 32. Decrypting with a wrong key or corrupted data typically fails the padding check
		// with BadPaddingException, and an input length that is not a multiple of 16 gives
		// IllegalBlockSizeException.
		return cipher.doFinal(data);
	}

	public byte[] encrypt(byte[] data) throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] encrypt(String text) throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		// Every Java platform supports UTF-8, so the catch only satisfies the checked exception. A
		// null text throws NullPointerException here.
		try {
			return encrypt(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] decrypt(byte[] data) throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		return run(Cipher.DECRYPT_MODE, data);
	}

	/** Decrypts Base64 cipher text. */
	public byte[] decrypt(String base64) throws InvalidKeyException, NoSuchPaddingException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		// A null argument, or a string that Base64Codec decodes to null, ends as
		// IllegalBlockSizeException rather than reaching the cipher.
		byte[] data = base64 == null ? null : Base64Codec.decode(base64);
		if (data == null) {
			throw new IllegalBlockSizeException("no data");
		}
		return decrypt(data);
	}
}
