package evnelix.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.IdentifyServer;

/**
 * The point check against its server stand-in (the hosts file named in pom.xml leads the SDK's
 * server name to 127.0.0.1), with the answers kept in IdentifyDB. The test JVM finds no whoami
 * (surefire's PATH in pom.xml), as on a phone without busybox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class IdentifyPointTest {

	private Activity activity;
	private IdentifyPoint point;
	private final List<Integer> answers = new ArrayList<Integer>();
	private final List<String> messages = new ArrayList<String>();

	@BeforeClass
	public static void startServer() {
		IdentifyServer.start();
	}

	@AfterClass
	public static void stopServer() {
		IdentifyServer.stop();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		point = new IdentifyPoint(activity);
		point.setOnResultCb((code, msg) -> {
			answers.add(code);
			messages.add(msg);
		});
	}

	/** Idles the main thread until the condition holds (at most 10 s). */
	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("nothing within 10 s", done.getAsBoolean());
	}

	/** Runs the check and waits for its first answer. */
	private int check(int serviceId) throws InterruptedException {
		answers.clear();
		messages.clear();
		point.SVCCheck(serviceId);
		await(() -> !answers.isEmpty());
		return answers.get(0);
	}

	/** Runs the check and waits for its consent dialog. */
	private AlertDialog consent(int serviceId) throws InterruptedException {
		answers.clear();
		messages.clear();
		point.SVCCheck(serviceId);
		await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing();
		});
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("단말 정보 제공에 동의하십니까?", shadowOf(consent).getMessage().toString());
		return consent;
	}

	/** Runs the check, answers its consent dialog and waits for the answer. */
	private int checkWithConsent(int serviceId, int button) throws InterruptedException {
		AlertDialog consent = consent(serviceId);
		consent.getButton(button).performClick();
		consent.dismiss();
		await(() -> !answers.isEmpty());
		return answers.get(0);
	}

	@Test
	public void refusedAnswerIsKeptAndAFailedCheckStoresItsOwnResult() throws Exception {
		File su = new File(Environment.getExternalStorageDirectory(), "system/bin/su");
		assertTrue(su.getParentFile().mkdirs() || su.getParentFile().isDirectory());
		assertTrue(su.createNewFile() || su.isFile());

		assertEquals(5000, check(7));
		assertEquals("루팅된 폰에서는 사용할 수 없습니다.", messages.get(0));
		assertEquals("5000", point.IdentifyDB.getServiceResult(7));

		IdentifyServer.stop();
		try {
			// the kept answer is given again without asking the server
			assertEquals(5000, check(7));
			// a new service's check fails on its own: 9999, then the network error, stored as 5003
			assertEquals(9999, check(8));
			await(() -> answers.size() == 2);
			assertEquals(Arrays.asList(9999, 5001), answers);
			assertEquals("5003", point.IdentifyDB.getServiceResult(8));
		} finally {
			IdentifyServer.start();
		}
	}

	@Test
	public void consentJoinsOnceWithItsReward() throws Exception {
		assertEquals(0, checkWithConsent(9, DialogInterface.BUTTON_POSITIVE));
		assertEquals("정상처리되었습니다.", messages.get(0));
		assertEquals(IdentifyServer.REWARD, point.REWARD);
		assertEquals("0", new IdentifyDB(activity).getServiceResult(9));

		assertEquals(4000, checkWithConsent(9, DialogInterface.BUTTON_POSITIVE));
		assertEquals("이미 참여한 서비스 입니다.", messages.get(0));
		assertEquals("4000", point.IdentifyDB.getServiceResult(9));
	}

	@Test
	public void aJoinWithTheServerDownStoresItsOwnFailure() throws Exception {
		AlertDialog consent = consent(11);
		IdentifyServer.stop();
		try {
			consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> answers.size() == 2);
			assertEquals(Arrays.asList(9999, 5001), answers);
			assertEquals("5003", point.IdentifyDB.getServiceResult(11));
		} finally {
			IdentifyServer.start();
		}
	}

	@Test
	public void refusedConsentIsKept() throws Exception {
		assertEquals(5002, checkWithConsent(10, DialogInterface.BUTTON_NEGATIVE));
		assertEquals("5002", point.IdentifyDB.getServiceResult(10));
	}
}
