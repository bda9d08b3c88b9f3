package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics SDK v1's tracker (vendor jar, not on a registry): the members the
 * game calls. Nothing is recorded or sent anywhere.
 */
public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void stopSession() {
	}
}
