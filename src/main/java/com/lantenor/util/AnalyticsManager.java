/*
 * Keeps one lazily created analytics tracker and opens or closes its session against the main
 * activity. The tracker is only set by startSession, so startSession must run before stopSession.
 */
package com.lantenor.util;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.lantenor.ui2.MainController;

public class AnalyticsManager {
	private static AnalyticsManager instance;
	public GoogleAnalyticsTracker tracker;
	
	private AnalyticsManager() {
	}
	
	public static AnalyticsManager getInstance() {
		if (instance == null) {
			instance = new AnalyticsManager();
		}
		
		return instance;
	}
	
	public void startSession() {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", MainController.activity);
	}
	
	public void stopSession() {
		tracker.stopSession();
	}
}
