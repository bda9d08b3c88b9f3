package com.chartboost.sdk;

import android.content.Context;

/**
 * Stand-in for the ChartBoost ads SDK (vendor jar, not on a registry): the members the game calls.
 * Loading an interstitial or the "more apps" page shows nothing.
 */
public class ChartBoost {

	private static ChartBoost shared;

	private ChartBoost() {
	}

	public static synchronized ChartBoost getSharedChartBoost() {
		if (shared == null) {
			shared = new ChartBoost();
		}
		return shared;
	}

	public void setContext(Context context) {
	}

	public void setAppId(String appId) {
	}

	public void setAppSignature(String appSignature) {
	}

	public void install() {
	}

	public void loadInterstitial() {
	}

	public void loadMoreApps() {
	}
}
