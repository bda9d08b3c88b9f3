package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK (vendor jar, not on a registry): holds the members the
 * game calls. Nothing is recorded or sent anywhere.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
