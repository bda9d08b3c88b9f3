/*
 * Tests PayLib's background work against the local pay server. Each test gets a new PayLib for
 * area CN, with two items and a Grants notifier, once the "purchase" preference "cn" is written.
 * The tests cover start-up data (pay ways, pay info text, price-checked orders, ad and banner
 * flags) and a pending ump payment reconciled by TxProcessThread once the server marks it paid.
 * They also cover a refused grant redelivered by NotifyTimerTask and offer-wall coins credited by
 * the server. PayChooserTest reuses waitFor, forgetPayLib and Grants.
 */
package com.lantenor.gamelog.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PayServer;

/**
 * Pay library jobs against the local pay server stand-in: start-up, reconciliation by TxService,
 * redelivery from tb_notify, offer-wall coins.
 */
@RunWith(RobolectricTestRunner.class)
public class PayLibTest {

	/** Records the grants; accepts them unless refusing. */
	static class Grants implements PayNotifier {
		/**
		 * Guarded by the Grants lock, since grants may come from PayLib's threads while the test
		 * reads them.
		 */
		final List<String> got = new ArrayList<String>();
		/**
		 * volatile so that a switch made on the test thread is seen by the threads that deliver
		 * grants.
		 */
		volatile boolean refuse;
		/**
		 * Counts only refused item grants; coinNotfiy refuses without counting.
		 */
		volatile int refused;

		/**
		 * Returning false leaves the grant in the notification table; the refusal test checks that
		 * it is delivered again later.
		 */
		public synchronized boolean itemNotfiy(Context c, String item, String payWay, String slot) {
			if (refuse) {
				refused++;
				return false;
			}
			got.add(item + "/" + payWay + "/" + slot);
			return true;
		}

		public synchronized boolean coinNotfiy(Context c, int coin, String payWay, String slot) {
			if (refuse) return false;
			got.add(coin + "/" + payWay + "/" + slot);
			return true;
		}

		/**
		 * Returns a copy, so a test can read it while other threads keep adding.
		 */
		synchronized List<String> list() {
			return new ArrayList<String>(got);
		}
	}

	final Grants grants = new Grants();
	Activity activity;
	PayLib lib;

	/**
	 * Polls up to 200 times, 25 ms apart (about five seconds), then checks once more. A success in
	 * the last moments still passes; otherwise it fails with "timed out".
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
		}
		assertTrue("timed out", done.call());
	}

	int notifications() {
		// Counts the stored notifications; the database is closed even if the query throws.
		TransactionDb db = new TransactionDb(activity);
		try {
			return db.queryNotifications().size();
		} finally {
			db.close();
		}
	}

	/** A new pay library for the next test's application. */
	static void forgetPayLib() throws Exception {
		// Stops the old instance's timer so it cannot fire during the next test. The private
		// static field is then cleared, so the next initData makes a new PayLib.
		if (PayLib.peekInstance() != null) PayLib.peekInstance().stopRefreshTimer();
		Field f = PayLib.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		PayLib.area = null;
	}

	@Before
	public void startUp() throws Exception {
		PayServer.start();
		forgetPayLib();
		// Set after forgetPayLib, which clears it.
		PayLib.area = "CN";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<PdItem> items = Arrays.asList(new PdItem("hw_5000coins_cn", 99, 600, "5000coins", "5000金币"),
				new PdItem("hw_pandora1_cn", 99, 600, "pandora1", "潘多拉宝箱1"));
		PayLib.initData(activity, "1.0", 0, "mid", "key", 106267, "appkey", grants, items);
		shadowOf(Looper.getMainLooper()).idle();
		lib = PayLib.peekInstance();
		waitFor(() -> activity.getSharedPreferences("purchase", 0).getString("cn", null) != null);
	}

	@After
	public void stopServer() throws Exception {
		forgetPayLib();
		PayServer.stop();
	}

	@Test
	public void startUpSendsProductsAndLoadsPayWays() {
		// the build's channel (cpid_91): the Chinese pay ways and the 91 market's
		assertEquals(Arrays.asList("alipay", "ump", "91pay"), new ArrayList<Object>((Collection<?>) lib.getUnfinishedPayWays(600)));
		// The price 600 shows as 6.00, so prices are in hundredths of a yuan.
		assertEquals("您将购买@5000金币@，需支付@6.00元@", lib.getPayInfo("hw_5000coins_cn"));
		// the server knows the uploaded price: an order at another price is refused
		assertNull(lib.requestPayResult("hw_5000coins_cn", "alipay", 1));
		assertNotNull(lib.requestPayResult("hw_5000coins_cn", "alipay", 600));
		assertTrue(PayLib.hasAdPayWay());
		assertTrue(PayLib.hasBannerShow(activity));
	}

	@Test
	public void txServiceGrantsAPendingPaymentOnceThePayServerHasIt() throws Exception {
		assertNotNull(lib.requestPayResult("hw_pandora1_cn", "ump", 600));
		String nonce = PayServer.lastOrder();
		// A payment is recorded for the new order on slot "2" and is expected to have status 0.
		assertEquals(0, lib.processPayment(null, "ump", "1", nonce, "noad", "2").getStatus());
		TxService service = Robolectric.buildService(TxService.class).create().get();
		// run() is called directly, so one pass runs on the test thread; before payment it grants
		// nothing.
		new TxProcessThread(service, new long[] { 0 }).run();
		assertEquals(0, grants.list().size());

		PayServer.markPaid(nonce);
		new TxProcessThread(service, new long[] { 0 }).run();
		waitFor(() -> grants.list().size() == 1);
		assertEquals("hw_pandora1_cn/ump/2", grants.list().get(0));
		// After a grant has been made, the banner is no longer shown.
		assertEquals(false, PayLib.hasBannerShow(activity));
	}

	@Test
	public void aRefusedGrantStaysInTbNotifyUntilTheGameTakesIt() throws Exception {
		grants.refuse = true;
		lib.notifyItemResult("77", "alipay", "hw_unlock1_cn", "0");
		waitFor(() -> grants.refused > 0);
		// Stops the timer so it cannot deliver the grant while the task below is run by hand.
		lib.stopRefreshTimer();
		assertEquals(1, notifications());
		grants.refuse = false;
		// One pass of the task delivers the stored grant and empties the table.
		new NotifyTimerTask(lib).run();
		assertEquals(Arrays.asList("hw_unlock1_cn/alipay/0"), grants.list());
		assertEquals(0, notifications());
	}

	@Test
	public void offerWallCoinsArriveThroughTxService() throws Exception {
		lib.startAdPay(activity, "1");
		shadowOf(Looper.getMainLooper()).idle();
		// the offer wall's user id that the pay server gave, kept for TxService
		TransactionDb db = new TransactionDb(activity);
		// The first history row's trxId holds the user id that TxService queries.
		String user = ((TxData) db.queryHistory().get(0)).trxId;
		db.close();
		TxService service = Robolectric.buildService(TxService.class).create().get();
		new TxProcessThread(service, new long[] { 0 }).run();
		assertEquals(0, grants.list().size());

		PayServer.creditCoins(user, 300);
		new TxProcessThread(service, new long[] { 0 }).run();
		waitFor(() -> grants.list().size() == 1);
		// The slot "1" given to startAdPay comes back with the coins.
		assertEquals("300/waps/1", grants.list().get(0));
	}
}
