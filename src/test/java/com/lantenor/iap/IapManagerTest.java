package com.lantenor.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lantenor.callback.PurchaseListener;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.gamelog.pay.LakoopayActivity;
import com.lantenor.gamelog.pay.PayLib;
import com.lantenor.ui2.MainController;
import com.lantenor.util.BannerAds;
import com.lantenor.util.DeviceInfo;
import com.lantenor.ui.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.PayServer;

/**
 * The game side of the pay library: start-up hands the products to the pay server, and grants
 * reach the game only for the save slot they were bought for (job unlocks for any slot).
 */
@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {

	@Test
	public void startInitHandsTheShopProductsToThePayServer() throws Exception {
		PayServer.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			MainController.activity = activity;
			MainController.context = activity;
			DeviceInfo.initScreen(); // as MainController does before startInit
			BannerAds.hasPaid = false; // another test may have left it set
			PayLib.area = "CN";
			IapManager.getInstance().startInit();
			for (int i = 0; i < 200 && !activity.getSharedPreferences("purchase", 0).contains("cn"); i++) {
				Thread.sleep(25);
			}
			PayLib lib = PayLib.peekInstance();
			assertEquals("您将购买@解锁<猎人>(去广告)@，需支付@6.00元@", lib.getPayInfo("hw_unlock3_cn"));
			assertNotNull(lib.requestPayResult("hw_300000coins_cn", "alipay", 12000));
		} finally {
			PayLib.peekInstance().stopRefreshTimer();
			Field f = PayLib.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
			PayLib.area = null;
			PayServer.stop();
		}
	}

	@Test
	public void buyingOpensThePayChooserForTheLoadedSlot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainController.activity = activity;
		GameRecordMgr.getInstance().currentSlot = -1;
		IapManager.getInstance().buyItem("hw_pandora3_cn");
		assertNull(shadowOf(activity).getNextStartedActivity());
		GameRecordMgr.getInstance().currentSlot = 2;
		IapManager.getInstance().buyItem("hw_pandora3_cn");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(LakoopayActivity.class.getName(), chooser.getComponent().getClassName());
		assertEquals("hw_pandora3_cn", chooser.getStringExtra("Lantenor_Item_Id"));
		assertEquals("2", chooser.getStringExtra("Lantenor_Pay_Info"));
	}

	@Test
	public void grantsGoToTheSlotTheyWereBoughtFor() {
		final List<String> got = new ArrayList<String>();
		IapManager iap = IapManager.getInstance();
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

		assertFalse(iap.notifier.coinNotfiy(context, 12000, "ump", "0"));
		assertFalse(iap.notifier.itemNotfiy(context, "hw_pandora2_cn", "ump", "2"));
		assertTrue(iap.notifier.coinNotfiy(context, 12000, "ump", "1"));
		assertTrue(iap.notifier.itemNotfiy(context, "hw_pandora2_cn", "alipay", "1"));
		assertTrue(iap.notifier.itemNotfiy(context, "hw_unlock3_cn", "boku", "0"));
		TitleView.recordsChanged = false;
		assertFalse(iap.notifier.itemNotfiy(context, "hw_pandora2_cn", "alipay", "1"));
		assertEquals("[gold 12000, hw_pandora2_cn, hw_unlock3_cn]", got.toString());
	}
}
