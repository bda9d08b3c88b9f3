package com.nd.commplatform.util;

import java.util.Locale;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Latin spelling of names for the friend index: Chinese characters become pinyin.
 */
public class PinyinHelper {

	private static Transliterator transliterator;

	private static synchronized String toLatin(String text) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(text);
	}

	/** Pinyin of the text, lower case, syllables separated by spaces. */
	public static String getPinyin(Context context, String text) {
		if (text == null) {
			return "";
		}
		return toLatin(text).toLowerCase(Locale.US);
	}

	/** First letter of each syllable, upper case ("张三" gives "ZS"). */
	public static String getInitials(Context context, String text) {
		StringBuilder sb = new StringBuilder();
		for (String part : getPinyin(context, text).split("\\s+")) {
			if (part.length() > 0) {
				sb.append(Character.toUpperCase(part.charAt(0)));
			}
		}
		return sb.toString();
	}
}
