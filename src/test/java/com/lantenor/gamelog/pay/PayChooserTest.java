/*
 * Drives purchases through LakoopayActivity, the pay chooser. init sets PayLib's area and, for an
 * area other than CN, points the app at a channel package. It then initialises PayLib with two
 * items and waits for the "purchase" preference "cn". openChooser starts an item pay and builds
 * the activity it launched. choose clicks a pay way by its label, and returnResult hands a
 * finished sub-activity's result back to the chooser. Before and after each test the pay library
 * is forgotten; the teardown also sets market billing back to unpaid and stops the pay server.
 */
package com.lantenor.gamelog.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vending.billing.MarketBillingService;
import com.boku.mobile.android.PaymentActivity;
import com.lantenor.herocn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import stubserver.PayServer;

/**
 * Buying an item: the pay chooser, each pay way against its billing stand-in (which answers
 * unpaid), the pay server's check, and the grant once a test has marked the order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChooserTest {

	/**
	 * Handed to PayLib by initData; each grant it accepts is listed as "item/payWay/slot".
	 */
	final PayLibTest.Grants grants = new PayLibTest.Grants();
	Activity game;

	@Before
	public void startServer() throws Exception {
		PayServer.start();
		PayLibTest.forgetPayLib();
	}

	@After
	public void stopServer() throws Exception {
		PayLibTest.forgetPayLib();
		// The market billing test sets this to paid; clearing it keeps later tests from starting
		// paid.
		MarketBillingService.setPaid(false);
		PayServer.stop();
	}

	/**
	 * The build's channel (cpid_91: area CN, with the 91 pay way), or for another area a package
	 * of channel 32158, whose settings name no area.
	 */
	void init(String area) throws Exception {
		PayLib.area = area;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		if (!"CN".equals(area)) {
			// The jar holds nothing but a manifest; deleteOnExit removes it when the JVM ends.
			File apk = File.createTempFile("channel", ".apk");
			apk.deleteOnExit();
			Manifest manifest = new Manifest();
			manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			manifest.getMainAttributes().putValue("cpid", "32158");
			// Closing the stream is what writes the manifest out and ends the jar file.
			new JarOutputStream(new FileOutputStream(apk), manifest).close();
			game.getApplicationInfo().sourceDir = apk.getPath();
		}
		PayLib.initData(game, "1.0", 0, "mid", "key", 106267, "appkey", grants,
				Arrays.asList(new PdItem("hw_12000coins_cn", 199, 1200, "12000coins", "12000金币"),
						new PdItem("hw_unlock2_cn", 99, 600, "Unlock Mercenary", "解锁<佣兵>")));
		// Runs what initData posted to the main looper before the real-time wait below.
		shadowOf(Looper.getMainLooper()).idle();
		// The preference is written off the looper, so this polls in real time, up to about five
		// seconds.
		PayLibTest.waitFor(() -> game.getSharedPreferences("purchase", 0).getString("cn", null) != null);
	}

	LakoopayActivity openChooser(String item, String slot) {
		PayLib.peekInstance().startItemPay(game, item, slot);
		// Takes the intent that startItemPay started from the game activity, so the chooser is
		// built as Android would start it.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(LakoopayActivity.class, intent).setup().get();
	}

	/**
	 * Depth-first search for the first Button whose text equals the label; gives null when none
	 * matches.
	 */
	static Button find(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		}
		return null;
	}

	ShadowActivity.IntentForResult choose(LakoopayActivity chooser, int label) {
		find(chooser.getWindow().getDecorView(), chooser.getString(label)).performClick();
		return shadowOf(chooser).getNextStartedActivityForResult();
	}

	/**
	 * The sub-activity must have finished first, since only then are its result code and data
	 * final.
	 */
	static void returnResult(LakoopayActivity chooser, ShadowActivity.IntentForResult sent, Activity sub) {
		assertTrue(sub.isFinishing());
		shadowOf(chooser).receiveResult(sent.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	/**
	 * Runs the UMP pay way and returns the chooser's result code. The confirm loop polls up to 100
	 * times, each sleeping 20 ms and advancing the looper 100 ms: about 2 s real, 10 s of looper
	 * time.
	 */
	int runUmp(LakoopayActivity chooser, boolean paid) throws Exception {
		ShadowActivity.IntentForResult sent = choose(chooser, R.string.payway_ump);
		// The order is marked paid before the confirm click, so the server check that follows
		// already sees it paid.
		if (paid) PayServer.markPaid(PayServer.lastOrder());
		UMPActivity ump = Robolectric.buildActivity(UMPActivity.class, sent.intent).setup().get();
		ump.findViewById(R.id.pay_Bbtnok).performClick();
		for (int i = 0; i < 100 && !ump.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		returnResult(chooser, sent, ump);
		// Six seconds of looper time are given for the chooser to finish after the UMP result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(chooser.isFinishing());
		return shadowOf(chooser).getResultCode();
	}

	@Test
	public void umpSmsUnpaidGrantsNothing() throws Exception {
		init("CN");
		LakoopayActivity chooser = openChooser("hw_12000coins_cn", "1");
		// Unpaid: result code 0 and nothing granted.
		assertEquals(0, runUmp(chooser, false));
		assertEquals(0, grants.list().size());
	}

	@Test
	public void umpSmsPaidOrderGrantsTheItem() throws Exception {
		init("CN");
		LakoopayActivity chooser = openChooser("hw_unlock2_cn", "0");
		assertEquals(1, runUmp(chooser, true));
		// The grant arrives off the test thread, so it is polled for.
		PayLibTest.waitFor(() -> grants.list().size() == 1);
		assertEquals("hw_unlock2_cn/ump/0", grants.list().get(0));
	}

	@Test
	public void bokuUnpaidEndsCancelled() throws Exception {
		// A non-CN area takes the channel package path, where Boku is offered.
		init("US");
		LakoopayActivity chooser = openChooser("hw_12000coins_cn", "1");
		ShadowActivity.IntentForResult sent = choose(chooser, R.string.payway_boku);
		// Boku's activity is built and its result passed back without any interaction.
		PaymentActivity boku = Robolectric.buildActivity(PaymentActivity.class, sent.intent).setup().get();
		returnResult(chooser, sent, boku);
		assertEquals(-1, shadowOf(chooser).getResultCode());
		assertEquals(0, grants.list().size());
	}

	@Test
	public void marketBillingUnpaidEndsCancelledAndPaidGrants() throws Exception {
		init("US");
		LakoopayActivity chooser = openChooser("hw_12000coins_cn", "1");
		// The first attempt is unpaid and is expected to end with result code -1.
		choose(chooser, R.string.payway_googlebill);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, shadowOf(chooser).getResultCode());

		// Switches market billing to paid for the second attempt, made on a new chooser.
		MarketBillingService.setPaid(true);
		chooser = openChooser("hw_12000coins_cn", "1");
		choose(chooser, R.string.payway_googlebill);
		// lastOrder is read after the second choice, so it names the order this attempt made.
		PayServer.markPaid(PayServer.lastOrder());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(chooser).getResultCode());
		PayLibTest.waitFor(() -> grants.list().size() == 1);
		assertEquals("hw_12000coins_cn/googlebill/1", grants.list().get(0));
	}
}
