package logging;

import android.util.Log;

/**
 * Log output of the payment internals, written to the Android log.
 */
public final class Logger {

	private Logger() {
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
