package com.lantenor.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.airpush.android.Airpush;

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

	// Start-up: no 91 market in this build's cpid settings; the server's push message opens the dialog.
	@Test
	public void startUpShowsThePushMessageOfTheServer() throws Exception {
		PayServer.start();
		PayServer.addPush("2", "Notice", "Double coins today");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(LoginSdk.isMarketShow(activity));
		LoginSdk.initOpen("1.0", null, null, activity);
		Application app = RuntimeEnvironment.getApplication();
		Intent started = null;
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(25);
			started = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(started);
		assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
		assertNotNull(findText(dialog.getWindow().getDecorView(), "Double coins today"));
	}

	@Test
	public void bootStartsAirpushWithTheManifestKeys() {
		new AirPushBootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("YOUR_AIRPUSH_APPID", Airpush.startedAppId);
	}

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
