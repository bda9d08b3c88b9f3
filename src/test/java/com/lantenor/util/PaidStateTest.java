/*
 * Sets each ad class's paid flag, saves it, clears it in memory and loads it back, expecting true
 * again. BannerAds holds the flag statically and InterstitialAds holds it on its single instance.
 */
package com.lantenor.util;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lantenor.ui2.MainController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A purchase turns the ads off for good: the paid flags survive a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidStateTest {

	@Test
	public void paidFlagsAreSavedAndReadBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Both statics point at the built activity before any save or load runs.
		MainController.activity = activity;
		MainController.context = activity;

		BannerAds.hasPaid = true;
		BannerAds.savePaidState();
		BannerAds.hasPaid = false;
		BannerAds.loadPaidState();
		assertTrue(BannerAds.hasPaid);

		InterstitialAds ads = InterstitialAds.getInstance();
		ads.hasPaid = true;
		ads.savePaidState();
		ads.hasPaid = false;
		ads.loadPaidState();
		assertTrue(ads.hasPaid);
	}
}
