package com.waps;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Waps offer-wall SDK: showOffers logs the wall's user id; no offers exist
 * here, so it earns nothing.
 */
public class AppConnect {
	private static AppConnect instance;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void showOffers(Context context, String userId) {
		Log.i("waps", "offer wall shown for " + userId);
	}
}
