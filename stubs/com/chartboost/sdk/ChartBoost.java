package com.chartboost.sdk;

import android.content.Context;

/**
 * Stand-in for the ChartBoost ads SDK (vendor jar, not on a registry): the members the game calls.
 * It keeps the settings it is given; loading an interstitial or the "more apps" page shows
 * nothing.
 */
public class ChartBoost {

	private static ChartBoost shared;

	private Context context;
	private String appId;
	private String appSignature;

	private ChartBoost() {
	}

	public static synchronized ChartBoost getSharedChartBoost() {
		if (shared == null) {
			shared = new ChartBoost();
		}
		return shared;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public void install() {
	}

	public void loadInterstitial() {
	}

	public void loadMoreApps() {
	}
}
