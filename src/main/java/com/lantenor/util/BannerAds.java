/*
 * Decides whether a banner ad goes on the game screen and stores whether the player has paid to
 * remove ads. showBanner creates the ad view only for players who have not paid; addBanner later
 * attaches that view and requests an ad after a chain of checks. The paid flag is kept in shared
 * preferences as the text "true" or "false".
 */
package com.lantenor.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.AbsoluteLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.lantenor.game.World;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.gamelog.pay.PayLib;
import com.lantenor.ui.GameView;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;

public class BannerAds {
	private static AdView adView = null;
	public static boolean hasPaid = false;
	
	public static void showBanner() {
		loadPaidState();
		
		if (hasPaid) {
			return;
		}
		// Without this view addBanner returns early, so showBanner must run before addBanner.
		adView = new AdView(MainController.activity, AdSize.BANNER, "");
	}
	
	/**
	 * Each check returns without showing anything: the pay library's banner switch, the last stage
	 * of a boss chapter, challenge mode, a paid player, a view other than GameView, no ad view,
	 * and a running guide.
	 */
	public static void addBanner(UIView view) {
		if (PayLib.hasBannerShow(MainController.context) == false) {
			return;
		}
		// no banner on the last stage of a boss chapter
		if (ChapterManager.getInstance().isBossChapter() && ChapterManager.getInstance().isLastStage()) {
			return;
		}
		
		// no banner in challenge mode
		if (World.getInstance().challengeMode) {
			return;
		}
		
		if (hasPaid) {
			return;
		}
		
		if ((view instanceof GameView) == false) {
			return;
		}
		
		if (adView == null) {
			return;
		}
		// guide running , don't show the banner.
		if (GuideManager.getInstance().isRunning()) {
			return;
		}
		
		// Wraps the banner to its content size and pins it at x 100, y 0 in the absolute layout.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
				100, 0);
		
		adView.setLayoutParams(params);
		
		view.addView(adView);
		
		AdRequest adRequest = new AdRequest();
		
		adView.loadAd(adRequest);
	}
	
	public static void savePaidState() {
		SharedPreferences settings = MainController.activity.
			getSharedPreferences("com.lantenor.hero", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The "%b" format stores the flag as the text "true" or "false".
		editor.putString("HAS_PAY", String.format("%b", hasPaid));
		editor.commit();
	}
	
	/**
	 * Only ever sets hasPaid to true; a stored "false" or a missing key leaves the current value
	 * unchanged.
	 */
	public static void loadPaidState() {
    	SharedPreferences settings = MainController.activity.
			getSharedPreferences("com.lantenor.hero", Activity.MODE_PRIVATE);
    	String v = settings.getString("HAS_PAY", null);
    	if ("true".equals(v)) {
    		hasPaid = true;
    	}
	}
}
