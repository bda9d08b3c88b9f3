/*
 * Drives the Korean store purchase under Robolectric: SK_Purchase must start the SKinApp activity,
 * and creating that activity must report result 0 and code 0 to the static callback and then
 * finish. The second test draws the text layer once, adds one string with TextView.addString,
 * flushes, and reads the private canvas through reflection to check the drawn text, its position,
 * alignment and color. tearDown clears the static callback so that no later test sees it.
 */
package com.jaldenix.KoreaInApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** The Korean store purchase and the Korean text helpers. */
@RunWith(RobolectricTestRunner.class)
public class KoreaInAppTest {

	@After
	public void tearDown() {
		KoreaInApp.m_koreaInAppChargeResult = null;
	}

	@Test
	public void purchaseReportsTheStoresUnpaidAnswer() {
		// Starting values of 9 make the assertion prove that the callback wrote both fields.
		int[] answer = { 9, 9 };
		KoreaInApp.m_koreaInAppChargeResult = (result, code) -> {
			answer[0] = result;
			answer[1] = code;
		};
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SKinApp.SK_Purchase(game, "APP0001", "PID0001");

		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(SKinApp.class.getName(), started.getComponent().getClassName());
		// Only create() runs on the started activity; the answer and the finish are expected by
		// then.
		SKinApp purchase = Robolectric.buildActivity(SKinApp.class, started).create().get();

		assertArrayEquals(new int[] { 0, 0 }, answer);
		assertTrue(purchase.isFinishing());
	}

	@Test
	public void textHelpersLayOutAString() throws Exception {
		// TextView here is this package's own class, built around an activity.
		TextView view = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
		// the first frame makes the text layer
		view.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		TextView.addString("안녕하세요", 160, 100, 2, 20, (byte) 255, (byte) 0, (byte) 0, (byte) 255, true);
		TextView.flushTextView();

		Field layer = TextView.class.getDeclaredField("mCanvas");
		layer.setAccessible(true);
		ShadowCanvas drawn = shadowOf((Canvas) layer.get(view));
		// Exactly one text draw is recorded after the flush.
		assertEquals(1, drawn.getTextHistoryCount());
		ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(0);
		assertEquals("안녕하세요", text.text);
		assertEquals(160f, text.x, 0f);
		// The expected y is the given 100 plus the paint's font top metric plus 20, while x keeps
		// the given 160.
		assertEquals(100 + text.paint.getFontMetricsInt().top + 20, text.y, 0f);
		assertEquals(Paint.Align.CENTER, text.paint.getTextAlign());
		// These four bytes passed to addString must produce a paint color of 0xFF0000FF.
		assertEquals(0xFF0000FF, text.paint.getColor());
	}
}
