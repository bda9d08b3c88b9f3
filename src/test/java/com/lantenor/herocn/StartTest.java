/*
 * Drives the whole app through Start.Session: it launches the activity, pumps its loop, replays
 * tap scripts and records the stages it passes. hostActivities is set so that activities started
 * by the pay and platform code run under the session too. Each test launches, reaches a state,
 * asserts, and calls finish in a finally block. The static helpers find a view by its shown text
 * or hint, tap its centre in screen coordinates, and pump until a given activity class is on top.
 * The three pay tests share the LOCKED_JOB script, handed to session.play, to reach the pay
 * chooser.
 */
package com.lantenor.herocn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantenor.game.JobUnlockManager;
import com.lantenor.game.World;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.gamelog.pay.AliActivity;
import com.lantenor.gamelog.pay.LakoopayActivity;
import com.lantenor.gamelog.pay.ND91Activity;
import com.lantenor.gamelog.pay.PayLib;
import com.lantenor.gamelog.pay.TxService;
import com.lantenor.ui.MenuTag;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (logo, the 91 build's splash, loading, title) and a purchase from the game, run
 * through the start command's session as its host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

	/** New game, the tutorial skipped, then a locked job's price: the pay chooser comes on top. */
	static final String LOCKED_JOB = "wait:TITLE tap:560,302 sleep:1000 tap:133,414 tap:560,264 tap:560,289 wait:GAME"
			+ " sleep:1000 tap:765,450 wait:SELECTPLAYER sleep:3000 tap:133,215 tap:133,215 tap:133,215 tap:708,28"
			+ " sleep:500 tap:400,188 tap:133,225 sleep:1000";

	@Test
	public void startReachesTitleWithTablesAndTexts() throws Exception {
		Start.Session session = new Start.Session(new PrintStream(System.out), 60000);
		session.hostActivities = true;
		try {
			session.launch();
			session.waitFor(StageType.STAGE_TITLE);
			// the build's channel names the 91 market: its splash, then the title's 91 icon
			assertEquals(Arrays.asList(StageType.STAGE_LOGO, StageType.STAGE_KR_LOGO2, StageType.STAGE_LOADING,
					StageType.STAGE_TITLE), session.stages());
			session.pump(1000, null);
			assertNotNull(MainController.instance.currentStage.view.findViewWithTag(MenuTag.TAG_91_LINK));
			// the pay library's start has TxService started
			assertTrue(session.services.containsKey(TxService.class.getName()));
			// the language file is read: ids are R.string's, and every game text id has a text
			assertEquals("确定", GameResources.getLocalizedString(R.string.OK));
			// Every public field of R.string whose name starts with an upper-case letter is taken
			// as a game text id. Its int value is read by reflection and must map to a text, and
			// the field name labels any failure.
			for (Field id : R.string.class.getFields()) {
				if (Character.isUpperCase(id.getName().charAt(0))) {
					assertNotNull(id.getName(), LanguageManager.getString(id.getInt(null)));
				}
			}
			// 800x480 landscape: the whole height is used; 800/480 rounded up to 0.01
			assertEquals(480, DeviceInfo.screenHeight);
			// With a tolerance of 0.001, only a value rounded to 1.67 passes; an unrounded 800/480
			// is about 1.6667 and would fail.
			assertEquals(1.67f, DeviceInfo.screenScale.x, 0.001f);
			// the loading steps read the tables and images from the assets
			assertTrue(ChapterManager.getInstance().chapterCount > 0);
			assertTrue(ItemDataManager.getInstance().items.size() > 0);
			assertTrue(GameResources.bagIcon1 != null);
		} finally {
			session.finish();
		}
	}

	/** Taps the centre of the view of the top window (dialog or activity) that shows a text. */
	static void tapText(Start.Session session, String text) throws Exception {
		// A dialog on top wins over the activity, so while a dialog is shown the text is searched
		// in the dialog's window only.
		Dialog dialog = session.topDialog();
		View window = dialog != null ? dialog.getWindow().getDecorView() : session.top().getWindow().getDecorView();
		View view = find(window, text);
		assertNotNull(text, view);
		// getLocationInWindow is relative to the view's own window. For a dialog, the window's
		// place from placeOf is added; for the activity, the offset stays zero. Example: a button
		// at (100, 40) sized 80 by 20 in the activity is tapped at (140, 50).
		int[] at = dialog != null ? session.placeOf(window) : new int[2], loc = new int[2];
		view.getLocationInWindow(loc);
		session.tap(at[0] + loc[0] + view.getWidth() / 2, at[1] + loc[1] + view.getHeight() / 2);
	}

	/**
	 * Depth-first search that returns the first match in child order, or null when nothing
	 * matches.
	 */
	static View find(View v, String text) {
		// A view that is not VISIBLE is skipped together with its whole subtree, so hidden copies
		// of a text are never matched.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A TextView matches by its text, and an EditText also by its hint, which is how empty
		// form fields are found by their label.
		if (v instanceof TextView && (text.contentEquals(((TextView) v).getText())
				|| v instanceof EditText && text.contentEquals(((TextView) v).getHint()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Pumps in 100 ms steps up to 100 times, about ten seconds of pumped time, then asserts, so a
	 * wrong top activity fails naming both classes.
	 */
	static void waitForTop(Start.Session session, Class<?> activity) throws Exception {
		for (int i = 0; i < 100 && session.top().getClass() != activity; i++) {
			session.pump(100, null);
		}
		assertEquals(activity, session.top().getClass());
	}

	@Test
	public void aLockedJobOpensTheChannelsPayWaysAndBackReturnsToTheGame() throws Exception {
		Start.Session session = new Start.Session(new PrintStream(System.out), 60000);
		session.hostActivities = true;
		try {
			session.launch();
			session.play(LOCKED_JOB);
			waitForTop(session, LakoopayActivity.class);
			// Each pay way must appear as text somewhere in the chooser's window.
			for (String way : new String[] { "支付宝", "短信支付", "91豆支付" }) {
				assertNotNull(way, find(session.top().getWindow().getDecorView(), way));
			}
			session.back();
			waitForTop(session, MainActivity.class);
			// Backing out of the chooser buys nothing, so job 3 stays locked.
			assertFalse(JobUnlockManager.getInstance().isJobUnlocked(3));
		} finally {
			session.finish();
		}
	}

	@Test
	public void alipaysUnpaidAnswerComesBackToTheGameAndGrantsNothing() throws Exception {
		Start.Session session = new Start.Session(new PrintStream(System.out), 60000);
		session.hostActivities = true;
		try {
			session.launch();
			session.play(LOCKED_JOB);
			// Gold before paying, kept to show that the cancelled payment adds none.
			int gold = World.getInstance().gold;
			tapText(session, "支付宝");
			waitForTop(session, AliActivity.class);
			tapText(session, "确定");
			// no Alipay client here: its install dialog, cancelled
			tapText(session, "取消");
			waitForTop(session, MainActivity.class);
			// The unpaid answer surfaces only as this toast, while gold and job 3 stay as they
			// were.
			assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
			assertEquals(gold, World.getInstance().gold);
			assertFalse(JobUnlockManager.getInstance().isJobUnlocked(3));
			assertTrue(PayLib.hasBannerShow(session.activity));
		} finally {
			session.finish();
		}
	}

	@Test
	public void nd91PayLogsInAUserMadeOnThePlatformPageAndEndsOnTheBalanceShortPage() throws Exception {
		Start.Session session = new Start.Session(new PrintStream(System.out), 60000);
		session.hostActivities = true;
		try {
			session.launch();
			session.play(LOCKED_JOB);
			tapText(session, "91豆支付");
			waitForTop(session, ND91Activity.class);
			tapText(session, "确定");
			waitForTop(session, SNSLoginActivity.class);
			tapText(session, "Register");
			session.pump(1000, null);
			// Each form field is found by its text or hint label and tapped to give it focus, and
			// then its value is typed.
			for (String[] field : new String[][] { { "Account", "hero01" }, { "Nickname", "Hero" }, { "Password", "secret1" } }) {
				tapText(session, field[0]);
				session.type(field[1]);
			}
			tapText(session, "Register");
			waitForTop(session, SNSControlCenterActivity.class);
			// Registering on the platform page leaves the new user logged in.
			assertTrue(NdCommplatform.getInstance().isLogined());
			session.pump(1000, null);
			// After a further second of pumping, the platform page must show the balance message.
			assertNotNull(find(session.top().getWindow().getDecorView(), "Balance too low"));
			session.back();
			waitForTop(session, MainActivity.class);
			assertFalse(JobUnlockManager.getInstance().isJobUnlocked(3));
		} finally {
			// the platform SDK keeps its login: the next test starts logged out
			NdCommplatform.getInstance().ndLogout(1, session.activity);
			session.finish();
		}
	}
}
