package com.nd.commplatform.util;

import java.util.Locale;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;

/**
 * Formatting and checks the pages share: sizes, network type, icon size, names, passwords.
 */
public class DeviceInfo2 {

	/** downloads above this size ask for Wi-Fi first */
	private static final long LARGE_SIZE = 2 * 1024 * 1024;
	private static final int MAX_MESSAGE_LENGTH = 140;

	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024.0));
	}

	public static boolean isLargeSize(long size) {
		return size > LARGE_SIZE;
	}

	public static boolean isWifi(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			return false;
		}
	}

	/** Icon size that suits the screen: 1 small, 2 middle, 3 large. */
	public static int getPortraitSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dm.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return 1;
		}
		return dm.densityDpi <= DisplayMetrics.DENSITY_HIGH ? 2 : 3;
	}

	/** Photo type of the user photo request: the portrait size of this screen. */
	public static int getLanguage(Context context) {
		return getPortraitSize(context);
	}

	/** A message may be sent when it holds text and is not too long; otherwise the user is told. */
	public static boolean checkMessage(Context context, String message) {
		if (message == null || message.trim().length() == 0) {
			return false;
		}
		if (message.length() > MAX_MESSAGE_LENGTH) {
			NdErrorHandler.showText(context, "> " + MAX_MESSAGE_LENGTH);
			return false;
		}
		return true;
	}

	/** The nickname, or the uin when the user has none. */
	public static String formatNickname(String uin, String nickName) {
		return nickName == null || nickName.trim().length() == 0 ? uin : nickName;
	}

	public static String resolveNickName(String uin, String nickName) {
		return formatNickname(uin, nickName);
	}

	/** "sex age province city" of a user in a list. */
	public static String getUserDescription(Context context, NdStrangerUserInfo user) {
		if (user == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		NdSex sex = user.getSex();
		if (sex == NdSex.Male) {
			sb.append('\u2642');
		} else if (sex == NdSex.Female) {
			sb.append('\u2640');
		}
		if (user.getAge() > 0) {
			append(sb, String.valueOf(user.getAge()));
		}
		append(sb, user.getProvinceName(context));
		append(sb, user.getCityName(context));
		return sb.toString();
	}

	public static String formatContent(Context context, NdStrangerUserInfo user) {
		return getUserDescription(context, user);
	}

	private static void append(StringBuilder sb, String part) {
		if (part != null && part.length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part);
		}
	}

	/** The account a quick login would use: the one saved on this device. */
	public static String getQuickLoginInfo(Context context) {
		return LoginPreferences.getUserName(context);
	}

	/** Quick login needs a ready SIM. */
	public static boolean isQuickLoginEnabled(Context context) {
		return DeviceInfo.isSimReady(context);
	}

	/** 6 to 12 characters, letters, digits and punctuation only. */
	public static boolean isValidPassword(String password) {
		if (password == null || password.length() < 6 || password.length() > 12) {
			return false;
		}
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c <= ' ' || c > '~') {
				return false;
			}
		}
		return true;
	}
}
