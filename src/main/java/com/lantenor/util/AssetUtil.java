/*
 * Static helpers for loading and scaling asset bitmaps, parsing numbers from strings with fallback
 * defaults, reading an int field by reflection, and closing streams quietly. Asset loading goes
 * through MainController.resources, so that field must be set first. Most failures become a
 * default value or null. readUnsignedByte instead lets stream errors propagate.
 */
package com.lantenor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lantenor.ui2.MainController;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class AssetUtil {

	// Logging is disabled.
	public static void log(String msg) {
	}

	/**
	 * Also a no-op, so verbose messages are dropped too.
	 */
	public static void logVerbose(String msg) {
	}

	public static float parseFloatOrNegOne(String str) {
		return parseFloat(str, -1.0f);
	}

	public static int parseIntOrNegOne(String str) {
		return parseInt(str, -1);
	}

	public static byte parseByteOrOne(String str) {
		return parseByte(str, (byte) 1);
	}

	/**
	 * Unlike parseInt and parseByte, surrounding quotes are not stripped, so '1.5' falls back to
	 * defaultValue.
	 */
	public static float parseFloat(String stringValue, float defaultValue) {
		float returnValue = defaultValue;
		try {
			if (stringValue != null) {
				returnValue = Float.parseFloat(stringValue);
			}
		} catch (Exception e) {
			log("parseFloat, exception:" + e);
		}
		return returnValue;
	}

	/**
	 * Trims, then strips one pair of surrounding single quotes before parsing: " '42' " gives 42,
	 * while null, empty text or "4x" give defaultValue.
	 */
	public static int parseInt(String stringValue, int defaultValue) {
		int returnValue = defaultValue;
		if (stringValue != null) {
			stringValue = stringValue.trim();
			int length = stringValue.length();
			if (length != 0) {
				try {
					// The length check keeps a lone quote, which both starts and ends with a
					// quote, from being taken as a pair; it then fails to parse and the default is
					// kept.
					if (stringValue.startsWith("'") && stringValue.endsWith("'")
							&& length >= 2) {
						stringValue = stringValue.substring(1, length - 1);
					}
					returnValue = Integer.parseInt(stringValue);
				} catch (Exception e) {
					System.out.println("string =" + stringValue);
					log("parseInt, exception:" + e);
				}
			}
		}
		return returnValue;
	}

	/**
	 * Only fields declared on c itself are found, not inherited ones, and obj may be null for a
	 * static field. Returns -1 when no such field exists and -2 when it cannot be read, for
	 * example a private one, since accessibility is never changed here.
	 */
	public static int getFieldInt(Class c, String name, Object obj) {

		int id = -1;

		Field field = null;

		try {
			field = c.getDeclaredField(name);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		if (field == null) {
			log("getIDInRFile, getDeclaredField is null, name = "
					+ name);
			id = -1;
		} else {
			try {
				id = field.getInt(obj);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				id = -2;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				id = -2;
			}
		}

		return id;
	}

	/**
	 * Same rules as parseInt but limited to -128..127, so "200" falls back to defaultValue.
	 */
	public static byte parseByte(String stringValue, byte defaultValue) {
		byte returnValue = defaultValue;
		if (stringValue != null) {
			stringValue = stringValue.trim();
			int length = stringValue.length();
			if (length != 0) {
				try {
					if (stringValue.startsWith("'") && stringValue.endsWith("'")
							&& length >= 2) {
						stringValue = stringValue.substring(1, length - 1);
					}
					returnValue = Byte.parseByte(stringValue);
				} catch (Exception e) {
					log("parseByte, exception:" + e);
				}
			}
		}
		return returnValue;
	}

	/**
	 * The factors multiply the size: a 100x50 bitmap with 2 and 0.5 gives about 200x25, with
	 * filtering because the last argument is true.
	 */
	public static Bitmap scaleBitmap(Bitmap original, float scaleWidth,
			float scaleHeight) {

		int width = original.getWidth();
		int height = original.getHeight();
		// 创建操作图片是用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片操作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(original, 0, 0, width, height,
				matrix, true);
		return newbm;
	}

	/**
	 * Factors come from the target size, so a 200x100 bitmap sent to 400x50 is scaled by 2.0 and
	 * 0.5.
	 */
	public static Bitmap scaleBitmapTo(Bitmap original, int viewWidth,
			int viewHeight) {
		int width = original.getWidth();
		int height = original.getHeight();
		// 创建操作图片是用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片操作
		matrix.postScale(((float) viewWidth) / width, ((float) viewHeight)
				/ height);
		Bitmap newbm = Bitmap.createBitmap(original, 0, 0, width, height,
				matrix, true);
		return newbm;
	}

	/**
	 * readByte yields -128..127, and adding 256 to negatives maps them onto 128..255, so a byte
	 * read as -1 returns 255. The -1 for a null stream lies outside that range, so callers can
	 * tell the two apart.
	 */
	public static short readUnsignedByte(DataInputStream dataInputStream)
			throws IOException {
		if (dataInputStream == null) {
			return -1;
		}
		int returnValue;
		returnValue = ((short) dataInputStream.readByte());
		if (returnValue < 0)
			returnValue += 256;
		return (short) returnValue;
	}

	/**
	 * An IOException on close is printed and swallowed.
	 */
	public static void closeInput(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeOutput(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the asset cannot be loaded; otherwise a new scaled copy made as in
	 * scaleBitmap.
	 */
	public static Bitmap loadScaledBitmap(String assetName, float scaleWidth,
			float scaleHeight) {

		Bitmap bitmap = loadBitmap(assetName);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// 缩放图片操作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	/**
	 * Returns null on any exception, on OutOfMemoryError (an Error, hence its own catch), or when
	 * the data cannot be decoded.
	 */
	public static Bitmap loadBitmap(String assetName) {
		InputStream arcStream = null;
		Bitmap bitmap = null;
		try {
			arcStream = MainController.resources.getAssets().open(assetName);
			if (arcStream == null) {
				log("initWithPath,ths InputStream is null;");
				return null;
			}
			bitmap = BitmapFactory.decodeStream(arcStream);
		} catch (Exception e) {
			e.printStackTrace();
			log("initBitmapWithPath, exception:" + e);
			bitmap = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			try {
				arcStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				log("initBitmapWithPath, exception:" + e);
			}
		}
		return bitmap;
	}

}
