package com.nd.commplatform.util;

import android.content.Context;
import android.util.Log;

/**
 * Log output of the platform SDK. The context is passed by every caller; it is not needed for
 * writing to the Android log.
 */
public class Logger {

	public static void debug(String tag, String msg, Context ctx) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Context ctx) {
		debug(tag, msg, ctx);
	}

	public static void info(String tag, String msg, Context ctx) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg, Context ctx) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Context ctx) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Context ctx) {
		error(tag, msg, ctx);
	}
}
