package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the legacy AdMob SDK's banner view (vendor jar, not on a registry). It is a plain
 * empty view of the banner's size; loadAd fetches nothing and shows no ad.
 */
public class AdView extends View {

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.getWidth() * d), (int) (adSize.getHeight() * d));
	}
}
