package com.lantenor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lantenor.herocn.Start;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.lantenor.ui2.UIView;

import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchGameUiTest {
	static View find(View v, Object tag, int id) {
		if (v == null) return null;
		if ((tag != null && tag.equals(v.getTag())) || (tag == null && v.getId() == id)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View r = find(g.getChildAt(i), tag, id);
				if (r != null) return r;
			}
		}
		return null;
	}
	static void press(Start.Session s, View v) throws Exception {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		v.dispatchTouchEvent(down);
		s.pump(50, null);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(up);
		s.pump(300, null);
	}
	static UIView view() { return MainController.instance.currentStage.view; }
	@Test
	public void play() throws Exception {
		Start.Session s = new Start.Session(new PrintStream(System.out), 60000);
		try {
			s.launch();
			s.waitFor(StageType.STAGE_TITLE);
			s.pump(1500, null);
			MainController.openAll = true;
			com.lantenor.util.MusicPlayer.getInstance().setEnabled(false);
			System.out.println("view: " + view());
			press(s, find(view(), MenuTag.TAG_RECORD_1, 0));
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + d);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			s.pump(500, null);
			s.waitFor(StageType.STAGE_GAME);
			s.pump(3000, null);
			s.saveScreen(new File("/tmp/game-ui-work/s-game.png"));
			String steps = System.getProperty("scratch.steps", "");
			for (String step : steps.split(" ")) {
				if (step.isEmpty()) continue;
				System.out.println("scratch step " + step + " in " + s.currentStage());
				if (step.startsWith("tag:")) {
					String[] p = step.substring(4).split("\\.");
					Object tag = Enum.valueOf((Class) Class.forName("com.lantenor.ui." + p[0]), p[1]);
					View v = find(view(), tag, 0);
					System.out.println("  view " + v);
					press(s, v);
				} else if (step.startsWith("id:")) {
					View v = find(view(), null, Integer.parseInt(step.substring(3)));
					System.out.println("  view " + v);
					press(s, v);
				} else if (step.startsWith("wait:")) {
					final Thread main = Thread.currentThread();
					Thread dog = new Thread(() -> {
						try { Thread.sleep(15000); } catch (InterruptedException e) { return; }
						try {
							android.os.MessageQueue q = android.os.Looper.getMainLooper().getQueue();
							java.lang.reflect.Field f = android.os.MessageQueue.class.getDeclaredField("mMessages");
							f.setAccessible(true);
							android.os.Message m = (android.os.Message) f.get(q);
							java.lang.reflect.Field nf = android.os.Message.class.getDeclaredField("next");
							nf.setAccessible(true);
							int n = 0;
							while (m != null && n < 15) { System.out.println("MSG " + m + " cb=" + m.getCallback()); m = (android.os.Message) nf.get(m); n++; }
							for (StackTraceElement e : main.getStackTrace()) System.out.println("  main at " + e);
						} catch (Throwable t) { t.printStackTrace(); }
					});
					dog.setDaemon(true);
					dog.start();
					s.waitFor(StageType.valueOf("STAGE_" + step.substring(5)));
					dog.interrupt();
				} else if (step.startsWith("sleep:")) {
					s.pump(Long.parseLong(step.substring(6)), null);
				} else if (step.equals("dbgsub")) {
					SubWorldMapView v = (SubWorldMapView) view();
					System.out.println("DBG selectedPointId=" + v.selectedPointId + " playing=" + com.lantenor.effect.EffectPresets.getInstance().worldMapPoint.isPlaying()
						+ " frame=" + MainController.frameCount + " children=" + v.getChildCount() + " top=" + MainController.instance.mainView.getChildAt(MainController.instance.mainView.getChildCount()-1));
				} else if (step.startsWith("shot:")) {
					s.saveScreen(new File("/tmp/game-ui-work/s-" + step.substring(5) + ".png"));
				} else if (step.startsWith("tap:")) {
					String[] xy = step.substring(4).split(",");
					s.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				}
			}
		} finally {
			System.out.println("stages: " + s.stages());
			s.finish();
		}
	}
}
