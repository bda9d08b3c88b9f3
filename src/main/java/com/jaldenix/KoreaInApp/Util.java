/*
 * Static helpers that map a charset index to a Java charset name and convert between an int and
 * four big-endian bytes.
 */
package com.jaldenix.KoreaInApp;

public class Util {
	static enum Charset {
		CHARSET_US_ASCII,
		CHARSET_UTF8,
		CHARSET_UNICODE,
		CHARSET_EUC_KR,
		CHARSET_SJIS,
		CHARSET_GB18030,
		CHARSET_BIG5
	}

	/**
	 * index is an ordinal of Charset, so 0 gives US-ASCII and 3 gives EUC-KR. An index outside 0–6
	 * throws ArrayIndexOutOfBoundsException, so the UTF-8 default is never returned.
	 */
	static String getCharsetName(int index) {
		String charsetName = "UTF-8";

		Charset[] charsetArray = Charset.values();

		if (charsetArray[index] == Charset.CHARSET_US_ASCII) {
			charsetName = "US-ASCII";
		} 
		else if (charsetArray[index] == Charset.CHARSET_UTF8) {
			charsetName = "UTF-8";
		}
		else if (charsetArray[index] == Charset.CHARSET_UNICODE) {
			charsetName = "UTF-16";
		}
		else if (charsetArray[index] == Charset.CHARSET_EUC_KR) {
			charsetName = "EUC-KR";
		}
		else if (charsetArray[index] == Charset.CHARSET_SJIS) {
			charsetName = "SJIS";
		}
		else if (charsetArray[index] == Charset.CHARSET_GB18030) {
			charsetName = "GB18030";
		}
		else if (charsetArray[index] == Charset.CHARSET_BIG5) {
			charsetName = "BIG5";
		}

		return charsetName;
	}

	public static int bytesToInt(byte[] buffer, int startIndex) {
		int value = 0;

		value = ((buffer[startIndex + 0] & 0xFF) << 24)
		| ((buffer[startIndex + 1] & 0xFF) << 16)
		| ((buffer[startIndex + 2] & 0xFF) << 8
		| ((buffer[startIndex + 3] & 0xFF) << 0));

		return value;
	}

	/**
	 * The byte cast keeps only the low eight bits, so a negative value still yields the right top
	 * byte; for example, -1 writes FF FF FF FF.
	 */
	public static byte[] intToBytes(int value, byte[] buffer, int startIndex) {
		buffer[startIndex + 0] = (byte) ((value & 0xFF000000) >> 24); // b1
		buffer[startIndex + 1] = (byte) ((value & 0x00FF0000) >> 16); // b2
		buffer[startIndex + 2] = (byte) ((value & 0x0000FF00) >> 8); // b3
		buffer[startIndex + 3] = (byte) ((value & 0x000000FF) >> 0); // b4

		return buffer;
	}
}
