package com.lantenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lantenor.game.World;
import com.lantenor.herocn.Start;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.lantenor.ui2.UIView;
import com.lantenor.util.MusicPlayer;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * New game, tutorial skipped, party chosen: a tap on a hero slot changes its job (not while a text
 * box lies over it), Start leads to the world map and an island to its chapter map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PartySelectTest {

	Start.Session session;

	/** The topmost view of the current screen with this tag, or with this id when tag is null. */
	static View find(View v, Object tag, int id) {
		if (tag != null ? tag.equals(v.getTag()) : v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = find(g.getChildAt(i), tag, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	void press(Object tag, int id) throws Exception {
		View v = find(MainController.instance.currentStage.view, tag, id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		session.pump(50, null);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		session.pump(500, null);
	}

	@Test
	public void slotTapChangesJobAndStartLeadsToTheMaps() throws Exception {
		session = new Start.Session(new PrintStream(System.out), 60000);
		try {
			session.launch();
			session.waitFor(StageType.STAGE_TITLE);
			session.pump(1000, null);
			MusicPlayer.getInstance().setEnabled(false);
			MainController.openAll = true;
			press(MenuTag.TAG_RECORD_1, 0);
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
					.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			session.waitFor(StageType.STAGE_GAME);
			session.pump(1000, null);
			press(ButtonTag2.TAG_SKIP, 0);
			session.waitFor(StageType.STAGE_SELECTPLAYER);
			session.pump(2500, null);

			int job = World.getInstance().player1.job;
			press(null, 100);
			assertEquals(job + 1, World.getInstance().player1.job);
			// a text box over the slots takes the tap that closes it
			UIView screen = MainController.instance.currentStage.view;
			screen.showInfo("-", true);
			session.pump(300, null);
			screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 133, 215, 0));
			screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 133, 215, 0));
			assertEquals(job + 1, World.getInstance().player1.job);
			assertNull(screen.dialog.getParent());

			press(null, 1000);
			session.waitFor(StageType.STAGE_WORLD_MAP);
			session.pump(1000, null);
			press(null, 1);
			press(NavTag.TAG_GOTO_SUBWORLDMAP_1, 0);
			session.waitFor(StageType.STAGE_SUB_WORLD_MAP);
		} finally {
			session.finish();
		}
	}
}
