/*
 * Tests both ends of IapManager. buyItem starts LakoopayActivity with the item id and the loaded
 * save slot as extras. The notifier's coin and item callbacks pass a grant on to the delegate
 * listener only when the slot sent back matches. The notifier returns true when it passes a grant
 * on and false when it refuses it.
 */
package com.lantenor.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lantenor.callback.PurchaseListener;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.gamelog.pay.LakoopayActivity;
import com.lantenor.ui2.MainController;
import com.lantenor.ui.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


/**
 * The game side of the pay library: grants reach the game only for the save slot they were bought
 * for (job unlocks for any slot).
 */
@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {

	@Test
	public void buyingOpensThePayChooserForTheLoadedSlot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainController.activity = activity;
		// With -1 as the current slot nothing is started, so a purchase needs a loaded slot.
		GameRecordMgr.getInstance().currentSlot = -1;
		IapManager.getInstance().buyItem("hw_pandora3_cn");
		assertNull(shadowOf(activity).getNextStartedActivity());
		GameRecordMgr.getInstance().currentSlot = 2;
		IapManager.getInstance().buyItem("hw_pandora3_cn");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(LakoopayActivity.class.getName(), chooser.getComponent().getClassName());
		assertEquals("hw_pandora3_cn", chooser.getStringExtra("Lantenor_Item_Id"));
		// The slot travels as a decimal string in the pay-info extra, the same form the notifier
		// callbacks get back.
		assertEquals("2", chooser.getStringExtra("Lantenor_Pay_Info"));
	}

	@Test
	public void grantsGoToTheSlotTheyWereBoughtFor() {
		final List<String> got = new ArrayList<String>();
		IapManager iap = IapManager.getInstance();
		// The listener records each grant in call order, so the final list shows which callbacks
		// went through.
		iap.delegate = new PurchaseListener() {
			public void addGold(int gold) {
				got.add("gold " + gold);
			}

			public void onPurchaseOk(String id) {
				got.add(id);
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		GameRecordMgr.getInstance().currentSlot = 1;
		TitleView.recordsChanged = true;

		// Slots "0" and "2" differ from the loaded slot 1, so both grants are refused, while slot
		// "1" is accepted for coins and items alike.
		assertFalse(iap.notifier.coinNotfiy(context, 12000, "ump", "0"));
		assertFalse(iap.notifier.itemNotfiy(context, "hw_pandora2_cn", "ump", "2"));
		assertTrue(iap.notifier.coinNotfiy(context, 12000, "ump", "1"));
		assertTrue(iap.notifier.itemNotfiy(context, "hw_pandora2_cn", "alipay", "1"));
		// The job unlock is accepted with slot "0", since unlocks are not bound to a slot.
		assertTrue(iap.notifier.itemNotfiy(context, "hw_unlock3_cn", "boku", "0"));
		TitleView.recordsChanged = false;
		// With recordsChanged false, the same slot-1 item grant that was accepted before is
		// refused.
		assertFalse(iap.notifier.itemNotfiy(context, "hw_pandora2_cn", "alipay", "1"));
		// Only the three accepted calls reached the listener: coins as "gold 12000", items by
		// their id.
		assertEquals("[gold 12000, hw_pandora2_cn, hw_unlock3_cn]", got.toString());
	}
}
