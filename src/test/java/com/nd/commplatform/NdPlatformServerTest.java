/*
 * Drives the SDK's handshake, login, logout, balance, debug-config and version-update paths
 * through its real classes against a local server. The server starts once per class and is reset
 * before each test. setUp also clears SessionState and initialises the SDK with a fixed app id and
 * key. Answers arrive through callbacks on the main looper, so Result.await idles that looper
 * until a code is set.
 */
package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nd.commplatform.common.PlatformConfig;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.versionupdate.ND2VersionUpdateService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.NdPlatformServer;

/** The SDK calls the game makes, through the real classes, against the platform stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NdPlatformServerTest {

	/**
	 * Given to initial in setUp and checked again after the update download, to show SessionState
	 * still carries it.
	 */
	private static final int APP_ID = 4242;

	private Application app;

	/** A callback's (code, data), filled on the main thread. */
	private static class Result<T> extends NdCallbackListener<T> {
		/**
		 * Null until callback runs, which is how await tells that an answer came; boxed so that a
		 * code of 0 still counts as an answer.
		 */
		Integer code;
		T data;

		@Override
		public void callback(int status, T value) {
			code = status;
			data = value;
		}

		/**
		 * Up to 1000 rounds of idling the main looper plus a 10 ms sleep, roughly ten seconds,
		 * before failing. It returns itself so callers can read .code or .data in one line.
		 */
		Result<T> await() throws InterruptedException {
			for (int i = 0; i < 1000 && code == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertNotNull("no answer", code);
			return this;
		}
	}

	@BeforeClass
	public static void startServer() {
		NdPlatformServer.start();
	}

	@AfterClass
	public static void stopServer() {
		NdPlatformServer.stop();
	}

	@Before
	public void setUp() {
		// Clears accounts, versions and session data from the previous test so each test starts
		// from the same state.
		NdPlatformServer.reset();
		SessionState.reset();
		SessionState.sessionId = null;
		app = RuntimeEnvironment.getApplication();
		NdAppInfo info = new NdAppInfo();
		info.setCtx(app);
		info.setAppId(APP_ID);
		info.setAppKey("app-key");
		// initial must answer 0 here, or every test below runs on an uninitialised SDK.
		assertEquals(0, NdCommplatform.getInstance().initial(0, info));
	}

	/** Saves the login settings an earlier login with "remember me" leaves, then lets ndLogin run. */
	private int autoLogin(String user, String savedPassword) throws InterruptedException {
		// These five preferences, including the current device id, make ndLogin try the saved user
		// and password by itself.
		LoginPreferences.saveUser(app, user);
		LoginPreferences.setPassword(app, savedPassword);
		LoginPreferences.saveRememberPassword(app, true);
		LoginPreferences.setAutoLogin(app, true);
		LoginPreferences.saveDeviceId(app, DeviceInfo.getDeviceId(app));
		final Result<Object> login = new Result<Object>();
		// The login listener gives only a code, so it is passed into a Result with null data and
		// awaited like the other calls.
		NdCommplatform.getInstance().ndLogin(app, new NdMiscCallbackListener.OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code) {
				login.callback(code, null);
			}
		});
		return login.await().code;
	}

	@Test
	public void initialPointsTheSdkAtTheServerAndSetsTheOrientation() throws InterruptedException {
		NdCommplatform.getInstance().ndSetScreenOrientation(NdCommplatform.SCREEN_ORIENTATION_LANDSCAPE);
		// The landscape setting shows up as 1 in PlatformConfig.
		assertEquals(1, PlatformConfig.screenOrientation);
		Result<ArrayList<String>> handshake = new Result<ArrayList<String>>();
		PlatformFacade.getInstance().startLogin(app, handshake);
		assertEquals(Integer.valueOf(0), handshake.await().code);
		// A successful handshake leaves a 32-character session id behind.
		assertEquals(32, SessionState.sessionId.length());
	}

	@Test
	public void aDebugUrlFileOnSharedStorageIsLeftUnreadByDefault() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "debugUrl.xml");
		file.getParentFile().mkdirs();
		// Writes a file with a different ActPayUrl onto mounted external storage, where
		// loadDebugConfig would look for it.
		Files.write(file.toPath(), "<urls><ActPayUrl>http://elsewhere/pay</ActPayUrl></urls>".getBytes("UTF-8"));
		String payUrl = ServerConfig.payUrl;
		// Reached by reflection with setAccessible. The assertion only checks that payUrl is
		// unchanged afterwards.
		Method load = PlatformFacade.class.getDeclaredMethod("loadDebugConfig");
		load.setAccessible(true);
		load.invoke(PlatformFacade.getInstance());
		assertEquals(payUrl, ServerConfig.payUrl);
	}

	@Test
	public void autoLoginWithAWrongPasswordIsRefused() throws InterruptedException {
		NdPlatformServer.register("bob", "secret1", "Bob");
		// Any non-zero code counts as a refusal; no particular code is required.
		assertTrue(autoLogin("bob", "wrong1") != 0);
		assertFalse(NdCommplatform.getInstance().isLogined());
	}

	@Test
	public void logoutEndsTheSessionAndTheAutoLogin() throws InterruptedException {
		NdPlatformServer.register("carol", "secret1", "Carol");
		assertEquals(0, autoLogin("carol", "secret1"));
		// Logout must also clear the auto-login preference. After that, a balance query answers 2
		// instead of 0.
		NdCommplatform.getInstance().ndLogout(1, app);
		assertFalse(NdCommplatform.getInstance().isLogined());
		assertFalse(LoginPreferences.isAutoLogin(app));
		Result<Double> r = new Result<Double>();
		PlatformFacade.getInstance().getBalance(app, r);
		assertEquals(Integer.valueOf(2), r.await().code);
	}

	@Test
	public void aRequestThatReachesNoServerAnswersMinusTwo() throws InterruptedException {
		// With nothing listening, the balance request answers -2. The finally block restarts the
		// server so later tests and stopServer find it running.
		NdPlatformServer.stop();
		try {
			Result<Double> r = new Result<Double>();
			PlatformFacade.getInstance().getBalance(app, r);
			assertEquals(Integer.valueOf(-2), r.await().code);
		} finally {
			NdPlatformServer.start();
		}
	}

	@Test
	public void aPublishedVersionIsOfferedDownloadedAndOpenedFromItsNotification() throws Exception {
		// 3000 zero bytes become version "2.0"; the downloaded file's length is compared against
		// this array.
		byte[] apk = new byte[3000];
		NdPlatformServer.publishVersion("2.0", apk, 1);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Result<Integer> update = new Result<Integer>();
		NdCommplatform.getInstance().ndAppVersionUpdate(game, update);
		// Waits up to 500 rounds for the update dialog to appear before pressing its positive
		// button.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		((AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Integer.valueOf(5), update.await().data);

		// Pressing the button starts the download service, but Robolectric does not run it. The
		// test builds the service from that intent and calls onStart itself.
		Intent start = shadowOf(app).getNextStartedService();
		ND2VersionUpdateService service = Robolectric.buildService(ND2VersionUpdateService.class, start).create().get();
		service.onStart(start, 1);
		File file = new File(start.getStringExtra("sdCardPath"));
		// The service stopping itself marks the end of the download, so the file is checked only
		// after this.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("the service stops once the file is there", shadowOf(service).isStoppedBySelf());
		assertEquals(apk.length, file.length());
		assertEquals(APP_ID, SessionState.appId);

		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the notification's intent must start a view of the downloaded file and remove
		// the notification.
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		done.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(file.getPath(), open.getData().getPath());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
