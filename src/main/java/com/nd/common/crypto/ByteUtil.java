/*
 * Converts shorts and ints to and from big-endian bytes. For example, intToBytes(0x01020304) gives
 * 01 02 03 04, and bytesToInt reads those four bytes at offset back into the same int.
 */
package com.nd.common.crypto;

/**
 * Big-endian number fields of the packet header.
 */
public class ByteUtil {

	public static byte[] shortToBytes(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static int bytesToInt(byte[] b, int offset) {
		// The & 0xff stops negative bytes from sign-extending into the higher bits.
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8)
				| (b[offset + 3] & 0xff);
	}
}
