package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK (vendor jar, not on a registry): holds the members the
 * game calls. A session only counts the contexts that opened it; nothing is sent anywhere.
 */
public final class FlurryAgent {

	private static int openSessions = 0;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}
}
