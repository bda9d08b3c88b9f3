/*
 * Checks that PayUtils.showProgressDialog shows a dialog that Robolectric records as the latest
 * one shown, and that pressing Back leaves it showing.
 */
package com.lantenor.gamelog.pay.alipay;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {

	// The Alipay page shows this while the payment runs: Back must not dismiss it.
	@Test
	public void progressShowsAndIsNotCancelable() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = PayUtils.showProgressDialog(activity, null, "paying", false, true);
		assertTrue(dialog.isShowing());
		// assertSame makes sure the returned dialog is the very one Robolectric saw shown.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// onBackPressed is called directly, as a Back key press would do.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
	}
}
