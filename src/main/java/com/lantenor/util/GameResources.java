/*
 * Static game helpers: numbers from split table rows, screen size from DeviceInfo, wrapped-line
 * estimates, localized strings and per-language image folders, time formatting, and loading shared
 * UI bitmaps into public static fields. The static initializer builds an AlertDialog.Builder from
 * MainController.context when the class is first used, so that context must exist by then.
 * Language-dependent results follow LanguageManager's current index at call time.
 */
package com.lantenor.util;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.lantenor.herocn.R;
import com.lantenor.ui2.MainController;

import java.util.ArrayList;

public class GameResources {
	static AlertDialog.Builder dialogBuilder = null;
	static boolean enabled = false;

	public static Bitmap bagIcon1;
	public static Bitmap bagIcon2;
	public static Bitmap backIcon1;
	public static Bitmap backIcon2;
	public static Bitmap appIcon;
	public static Bitmap goIcon1;
	public static Bitmap goIcon2;
	public static Bitmap resetIcon1;
	public static Bitmap resetIcon2;

	static {
		dialogBuilder = new AlertDialog.Builder(MainController.context);
	}

	/**
	 * Returns 0 when segs is null or index is out of range, but -1 when the cell exists and is not
	 * a number.
	 */
	public static float parseFloatAt(String[] segs, int index) {
		float ret = 0;

		if (segs == null) {
			return ret;
		}

		if (index >= 0 && index < segs.length) {
			ret = AssetUtil.parseFloatOrNegOne(segs[index]);
		}

		return ret;
	}

	public static int getHalfWidth() {
		return DeviceInfo.halfWidth;
	}

	public static int getHalfHeight() {
		return DeviceInfo.halfHeight;
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static int getScreenWidth() {
		return DeviceInfo.screenWidth;
	}

	public static int getScreenHeight() {
		return DeviceInfo.screenHeight;
	}

	/**
	 * Each newline-separated line adds its pixel width divided by margin, plus one, truncated
	 * after every addition. With margin 100, widths 250 and 50 give 3, then 4, and an empty line
	 * still counts as one.
	 */
	public static int measureTextLines(String str, float textSize, int margin) {
		int ret = 0;
		Paint p = new Paint();
		p.setTextSize(textSize);
		String[] segs = str.split("\n");
		for (int i = 0; i < segs.length; i++) {
			String line = segs[i];
			float length = p.measureText(line);
			ret = (int) (ret + (length / margin + 1));
		}
		return ret;
	}

	/**
	 * Stored text carries line breaks as the two characters backslash and n; they become real
	 * newlines here.
	 */
	public static String getLocalizedString(int key) {
		String ret = LanguageManager.getInstance().getStringOrPlaceholder(key,
				null);

		return ret.replace("\\n", "\n");
	}

	public static String toPngName(String filePath) {
		return toLocalizedPngName(filePath, false);
	}

	/**
	 * The result always ends in .png. When addLanguageSuffix is set, the language suffix is inserted before
	 * the extension. Without it, "bg" and "bg.png" both give "bg.png".
	 */
	public static String toLocalizedPngName(String filePath, boolean addLanguageSuffix) {

		if (filePath == null) {
			return null;
		}

		String newPath = filePath;
		if (newPath.endsWith(".png")) {
			newPath = newPath.substring(0, newPath.length() - 4);
		}

		if (newPath.endsWith("@2x")) {
			newPath = newPath.substring(0, newPath.length() - 3);
		}

		if (addLanguageSuffix) {
			LanguageManager manager = LanguageManager.getInstance();
			String languageSuffix = manager.getLanguageSuffix();
			newPath = newPath + languageSuffix;

		}
		newPath = newPath + ".png";

		return newPath;
	}

	public static void addFloat(ArrayList list, float number) {
		if (list != null) {
			// %f writes six decimals in the default locale, so 1.5 is stored as 1.500000.
			list.add(String.format("%f", number));
		}
	}

	public static void addInt(ArrayList list, int number) {
		if (list != null) {
			list.add(String.format("%d", number));
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		GameResources.enabled = enabled;
	}

	/**
	 * Same rule as parseFloatAt: 0 for a null array or a bad index, -1 for an unparseable cell.
	 */
	public static int getIntAt(String[] segs, int index) {
		int ret = 0;

		if (segs == null) {
			return ret;
		}

		if (index >= 0 && index < segs.length) {
			ret = AssetUtil.parseIntOrNegOne(segs[index]);
		}

		return ret;
	}

	/**
	 * Elements must be Strings. The result is 0 for a null list or an out-of-range index, and -1
	 * for an unparseable element.
	 */
	public static int getIntFromList(ArrayList segs, int index) {
		int ret = 0;

		if (segs == null) {
			return ret;
		}

		if (index >= 0 && index < segs.size()) {
			ret = AssetUtil.parseIntOrNegOne((String) (segs.get(index)));
		}

		return ret;
	}

	/**
	 * 3725 seconds gives "1 : 02 : 05", and 125 gives "02 : 05", since the hour part is shown only
	 * when it is nonzero.
	 */
	static public String formatTime(int seconds) {
		String ret = null;
		int hour = seconds / 3600;
		int minute = seconds / 60 % 60;
		seconds = seconds % 60;

		if (hour > 0) {
			ret = String.format("%d : %02d : %02d", hour, minute, seconds);
		} else {
			ret = String.format("%02d : %02d", minute, seconds);

		}

		return ret;
	}

	static public String formatDuration(int seconds) {
		String ret = null;
		int hour = seconds / 3600;
		int minute = seconds / 60 % 60;
		seconds = seconds % 60;

		String strMin = "m";
		String strHour = "h";
		String strSecond = "s";

		LanguageManager languageMannager = LanguageManager.getInstance();
		int languageIndex = languageMannager.getLanguageIndex();

		// Language indexes 0 and 1 replace the unit letters with other unit strings.
		if (languageIndex == 0 || languageIndex == 1) {
			strMin = "\u5206";
			strHour = "\u65f6";
			strSecond = "\u79d2";
		}

		// With the default letters, 3725 seconds gives "1h : 02m : 05s".
		if (hour > 0) {
			ret = String.format("%d%s : %02d%s : %02d%s", hour, strHour,
					minute, strMin, seconds, strSecond);
		} else {
			ret = String.format("%02d%s : %02d%s", minute, strMin, seconds,
					strSecond);
		}

		return ret;
	}

	/**
	 * Maps the language index to a folder: 0 CN, 1 HK, 2 EN, 3 JP, 4 ES, 5 DE, 6 FR, 7 KR,
	 * anything else CN. The name is appended as given. The button and other variants use the same
	 * table, so a new language has to be added to all three.
	 */
	public static String getMapImagePath(String mapImageName) {
		String ret = "TextImage/CN/map/";

		LanguageManager manager = LanguageManager.getInstance();

		int languageIndex = manager.getLanguageIndex();

		if (languageIndex == 2) {
			ret = "TextImage/EN/map/";
		} else if (languageIndex == 0)// 简
		{
			ret = "TextImage/CN/map/";
		} else if (languageIndex == 1)// 繁
		{
			ret = "TextImage/HK/map/";
		} else if (languageIndex == 3) {
			ret = "TextImage/JP/map/";
		} else if (languageIndex == 4) {
			ret = "TextImage/ES/map/";
		} else if (languageIndex == 5) {
			ret = "TextImage/DE/map/";
		} else if (languageIndex == 6) {
			ret = "TextImage/FR/map/";
		} else if (languageIndex == 7) {
			ret = "TextImage/KR/map/";
		} else {
			ret = "TextImage/CN/map/";
		}

		ret += mapImageName;

		return ret;
	}

	/**
	 * Index 2 with "go.png" gives TextImage/EN/button/go.png.
	 */
	public static String getButtonImagePath(String buttonImageName) {
		String ret = "TextImage/CN/button/";

		LanguageManager manager = LanguageManager.getInstance();

		int languageIndex = manager.getLanguageIndex();

		if (languageIndex == 2) {
			ret = "TextImage/EN/button/";
		} else if (languageIndex == 0)// 简
		{
			ret = "TextImage/CN/button/";
		} else if (languageIndex == 1)// 繁
		{
			ret = "TextImage/HK/button/";
		} else if (languageIndex == 3) {
			ret = "TextImage/JP/button/";
		} else if (languageIndex == 4) {
			ret = "TextImage/ES/button/";
		} else if (languageIndex == 5) {
			ret = "TextImage/DE/button/";
		} else if (languageIndex == 6) {
			ret = "TextImage/FR/button/";
		} else if (languageIndex == 7) {
			ret = "TextImage/KR/button/";
		} else {
			ret = "TextImage/CN/button/";
		}

		ret += buttonImageName;

		return ret;
	}

	public static String getOtherImagePath(String otherImageName) {
		String ret = "TextImage/CN/other/";

		LanguageManager manager = LanguageManager.getInstance();

		int languageIndex = manager.getLanguageIndex();

		if (languageIndex == 2) {
			ret = "TextImage/EN/other/";
		} else if (languageIndex == 0)// 简
		{
			ret = "TextImage/CN/other/";
		} else if (languageIndex == 1)// 繁
		{
			ret = "TextImage/HK/other/";
		} else if (languageIndex == 3) {
			ret = "TextImage/JP/other/";
		} else if (languageIndex == 4) {
			ret = "TextImage/ES/other/";
		} else if (languageIndex == 5) {
			ret = "TextImage/DE/other/";
		} else if (languageIndex == 6) {
			ret = "TextImage/FR/other/";
		} else if (languageIndex == 7) {
			ret = "TextImage/KR/other/";
		} else {
			ret = "TextImage/CN/other/";
		}

		ret += otherImageName;

		return ret;
	}

	/**
	 * Needs MainController.resources to be set; an asset that fails to load leaves its field null.
	 */
	public static void loadImages() {
		bagIcon1 = AssetUtil.loadBitmap("UI/SD/icon_bag_1.png");
		bagIcon2 = AssetUtil.loadBitmap("UI/SD/icon_bag_2.png");
		backIcon1 = AssetUtil.loadBitmap("UI/SD/icon_back_1.png");
		backIcon2 = AssetUtil.loadBitmap("UI/SD/icon_back_2.png");
		goIcon1 = AssetUtil.loadBitmap("UI/SD/go.png");
		goIcon2 = AssetUtil.loadBitmap("UI/SD/go2.png");
		resetIcon1 = AssetUtil.loadBitmap("UI/SD/reset1.png");
		resetIcon2 = AssetUtil.loadBitmap("UI/SD/reset2.png");
		appIcon = BitmapFactory.decodeResource(MainController.resources, R.drawable.lantenor_nd91_icon);

	}
}
