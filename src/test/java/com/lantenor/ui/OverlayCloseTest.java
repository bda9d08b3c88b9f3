/*
 * Starts a session and waits for the title screen so the app context is ready. It then builds an
 * ending story view and a monster hint inside a parent view, and presses each one's button with a
 * synthetic tap. The test checks that the story's callback fired once and that the hint left its
 * parent.
 */
package com.lantenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lantenor.herocn.Start;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.lantenor.ui2.UIView;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The close / continue buttons of the story board (sub world map stories and the ending) and of
 * the battle's level hint take the overlay away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OverlayCloseTest {

	/**
	 * Down and up share one down time and are 50 ms apart at (1,1) in the button's own
	 * coordinates, so a view acting on ACTION_UP sees a complete tap without screen routing.
	 */
	static void release(View button) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void continueAndCloseButtonsRemoveTheOverlay() throws Exception {
		Start.Session session = new Start.Session(new PrintStream(System.out), 60000);
		try {
			session.launch();
			session.waitFor(StageType.STAGE_TITLE);

			final List<StoryView> done = new ArrayList<StoryView>();
			StoryView ending = new StoryView(MainController.context);
			ending.showEnding("The end");
			// Each call appends the story it is given, so the list size counts how many times the
			// continue button closed the ending.
			ending.callback = story -> done.add(story);
			release(ending.continueButton);
			assertEquals(1, done.size());

			UIView parent = new UIView(MainController.context);
			MonsterHintView hint = new MonsterHintView(MainController.context);
			hint.showHint("A monster", -1);
			parent.addView(hint);
			release(hint.closeButton);
			// A null parent means the close button removed the hint from the view it was added to.
			assertNull(hint.getParent());
		} finally {
			session.finish();
		}
	}
}
