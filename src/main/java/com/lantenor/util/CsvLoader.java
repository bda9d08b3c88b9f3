/*
 * Reads a whole text asset into a string and splits it into rows of tab-separated cells, adding
 * each row to the caller's list as a String array.
 */
package com.lantenor.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import com.lantenor.ui2.MainController;

import org.apache.http.util.EncodingUtils;

public class CsvLoader {
	/**
	 * Assets are decoded as UTF-16 unless readTextWithEncoding is called directly with another
	 * charset.
	 */
	public static String readText(String filePath) {
		return readTextWithEncoding(filePath, "UTF-16");
	}

	public static String readTextWithEncoding(String filePath,
			String charsetName) {
		InputStream input = null;
		String result = null;
		try {

			input = MainController.resources.getAssets()
					.open(filePath);
			if (input == null) {
				AssetUtil.log("readStringFromFile, InputStream is null");
				return null;
			}

			// The buffer is sized by available() and filled in one read; on IOException the result
			// stays null.
			int length = input.available();

			byte[] buffer = new byte[length];

			input.read(buffer);
			result = EncodingUtils.getString(buffer, 0, length, charsetName);

		} catch (IOException e) {
			AssetUtil.log("readStringFromFile, exception = " + e);
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static void readTableFile(String filePath, ArrayList lines) {
		if (filePath != null && lines != null) {
			String text = readText(filePath);
			parseTable(text, lines);
		}
	}

	/**
	 * Rows are split on newline only, and String.split drops trailing empty cells, so a row of a,
	 * tab, b, tab, tab yields just two cells.
	 */
	public static void parseTable(String text, ArrayList lines) {
		if (text != null && lines != null) {
			String[] tmp1 = text.split("\n");
			for (int i = 0; i < tmp1.length; i++) {
				lines.add(tmp1[i].split("\t"));
			}
		}
	}

}
