package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the legacy AdMob SDK's banner view (vendor jar, not on a registry). It is a plain
 * empty view; loadAd fetches nothing and shows no ad.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
