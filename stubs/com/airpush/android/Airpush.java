package com.airpush.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Airpush push SDK: the constructor starts it; here it only logs the app id.
 */
public class Airpush {

	public Airpush(Context context, String appId, String apiKey, boolean testMode,
			boolean enableSdk, boolean enableIcon) {
		Log.i("airpush", "started for app " + appId + (testMode ? " (test)" : ""));
	}
}
