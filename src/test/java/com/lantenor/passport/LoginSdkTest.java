/*
 * Runs LoginSdk's start-up against the stub PayServer. initOpen fetches a push message from the
 * server, which opens DialogActivity, and the dialog's handling depends on the message's promo
 * type. The pushed helper does the shared set-up and returns the built dialog activity. The server
 * is stopped after each test so that no queued message carries over to the next. A further test
 * reads the Airpush keys from the manifest's meta-data and runs the boot receiver.
 */
package com.lantenor.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lantenor.herocn.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginSdkTest {

	@After
	public void stopServer() {
		PayServer.stop();
	}

	// Start-up: the build's channel (cpid_91) names the 91 market; the server's push message opens the dialog.
	@Test
	public void startUpShowsThePushMessageOfTheServer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(LoginSdk.isMarketShow(activity));
		DialogActivity dialog = pushed(activity, "2", "Double coins today");
		assertNotNull(findText(dialog.getWindow().getDecorView(), "Double coins today"));
	}

	/** Start-up against a pay server holding one push message: the DialogActivity it opens. */
	static DialogActivity pushed(Activity activity, String promoType, String msg) throws Exception {
		// One message is queued before initOpen so that its first fetch finds it.
		PayServer.start();
		PayServer.addPush(promoType, "Notice", msg);
		LoginSdk.initOpen("1.0", null, null, activity);
		Application app = RuntimeEnvironment.getApplication();
		Intent started = null;
		// Polls the application's started activities every 25 ms, up to 200 times (about five
		// seconds), so a start that comes after initOpen returns is still caught.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(25);
			started = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(started);
		assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
		// The activity is built from the started intent, so it receives the message's extras as a
		// real start would.
		return Robolectric.buildActivity(DialogActivity.class, started).setup().get();
	}

	// A message for the app (promotype "1") goes to the game's receiver, which opens the game.
	@Test
	public void aPushMessageForTheAppOpensTheGame() throws Exception {
		DialogActivity dialog = pushed(Robolectric.buildActivity(Activity.class).setup().get(), "1", "Come back");
		// With promo type "1" the dialog finishes itself and starts MainActivity.
		assertTrue(dialog.isFinishing());
		Intent game = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
	}

	@Test
	public void bootFindsTheAirpushKeysOfTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		// Airpush starts only with both keys
		assertEquals("YOUR_AIRPUSH_APPID", LoginSdk.getMetaValue(app, "AIRPUSH_APPID"));
		assertEquals("YOUR_AIRPUSH_APIKEY", LoginSdk.getMetaValue(app, "AIRPUSH_APIKEY"));
		// Passes as long as the receiver runs with both keys present without throwing.
		new AirPushBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	/**
	 * Matches on getText only and includes hidden views, searching depth first and returning the
	 * first hit.
	 */
	static TextView findText(android.view.View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}
}
