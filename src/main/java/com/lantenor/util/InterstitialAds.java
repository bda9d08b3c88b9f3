/*
 * Shows full-screen interstitial ads through ChartBoost unless the player has paid. The
 * constructor reads the paid flag from its own preferences file and sets up the shared ChartBoost
 * instance, so MainController's activity and context must exist before the first getInstance call.
 */
package com.lantenor.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.chartboost.sdk.ChartBoost;
import com.lantenor.ui2.MainController;

public class InterstitialAds {
	
	public static InterstitialAds instance = null;
	public static InterstitialAds getInstance() {
		if (instance == null)
		{
			instance = new InterstitialAds();
		}
		
		return instance;
	}
	
	private InterstitialAds() {
		loadPaidState();
		
		chartBoost = ChartBoost.getSharedChartBoost();
		chartBoost.setContext(MainController.context);

		chartBoost.setAppId("");
		chartBoost.setAppSignature("");
		
		chartBoost.install();
	}
	
	public String paidKey = "hasPayKey";
	public boolean hasPaid = false;
	
	ChartBoost chartBoost;
	
	private void showInterstitial() {
		ChartBoost.getSharedChartBoost().loadInterstitial();
	}
	
	/**
	 * Unlike BannerAds, this sets the flag both ways, so a stored value other than "true" clears
	 * it.
	 */
	public void loadPaidState() {
    	SharedPreferences settings = MainController.activity.
			getSharedPreferences("ChartBoost", Activity.MODE_PRIVATE);
    	String v = settings.getString(paidKey, null);
    	if ("true".equals(v)) {
    		hasPaid = true;
    	} else {
    		hasPaid = false;
    	}
	}
	
	/**
	 * Saves the flag as the text "true" or "false", under paidKey in the "ChartBoost" preferences
	 * file.
	 */
	public void savePaidState() {
		SharedPreferences settings = MainController.activity.
			getSharedPreferences("ChartBoost", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String value = String.format("%b", hasPaid);
		editor.putString(paidKey, value);
		editor.commit();
	}
	
	/**
	 * The start and exit hooks make the same call.
	 */
	public void showAdOnStart() {
		if (!hasPaid) {
			showInterstitial();
		}
	}
	
	public void showAdOnExit() {
		if (!hasPaid) {
			showInterstitial();
		}
	}
	
	public void loadMoreApps() {
		chartBoost.loadMoreApps();
	}
}
