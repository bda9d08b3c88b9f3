package evnelix.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.IdentifyServer;

/**
 * The point check against its server stand-in (the hosts file named in pom.xml leads the SDK's
 * server name to 127.0.0.1), with the answers kept in IdentifyDB.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class IdentifyPointTest {

	private Activity activity;
	private IdentifyPoint point;
	private Object[] answer;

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
		point = new IdentifyPoint(activity);
		point.setOnResultCb((code, msg) -> answer = new Object[] { code, msg });
	}

	/** Runs the check and waits (at most 10 s) for its answer on the main thread. */
	private Object[] check(int serviceId) throws InterruptedException {
		answer = null;
		point.SVCCheck(serviceId);
		for (int i = 0; i < 500 && answer == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("no answer within 10 s", answer);
		return answer;
	}

	@Test
	public void refusedAnswerIsShownAndKept() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File su = new File(Environment.getExternalStorageDirectory(), "system/bin/su");
		assertTrue(su.getParentFile().mkdirs() || su.getParentFile().isDirectory());
		assertTrue(su.createNewFile() || su.isFile());

		Object[] refused = check(7);
		assertEquals(5000, refused[0]);
		assertEquals("루팅된 폰에서는 사용할 수 없습니다.", refused[1]);
		assertEquals("5000", point.IdentifyDB.getServiceResult(7));

		// the kept answer is given again without asking the server
		IdentifyServer.stop();
		try {
			assertEquals(5000, check(7)[0]);
		} finally {
			IdentifyServer.start();
		}
	}

	@Test
	public void pendingJoinIsSentAndItsResultStored() throws Exception {
		ContentValues pending = new ContentValues();
		pending.put("service_id", 8);
		pending.put("result", "5004");
		pending.put("request_date", "20240101120000");
		point.IdentifyDB.insertAD(pending);

		Object[] joined = check(8);
		assertEquals(0, joined[0]);
		assertEquals("정상처리되었습니다.", joined[1]);
		assertEquals(IdentifyServer.REWARD, point.REWARD);
		assertEquals("0", new IdentifyDB(activity).getServiceResult(8));

		// the point closed its database after the join and still checks and keeps the next answer
		// (the server refuses the test machine: the root check reports every JVM host rooted)
		assertEquals(5000, check(8)[0]);
		assertEquals("5000", point.IdentifyDB.getServiceResult(8));
	}
}
