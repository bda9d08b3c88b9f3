package com.lantenor.herocn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.World;
import com.lantenor.ui2.GLRenderer;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.lantenor.ui2.UIView;
import com.lantenor.util.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubhost.NullGL10;

/**
 * The start command. It runs MainActivity the way Android does, with Robolectric as the host:
 * the activity lifecycle, the main looper idled, and the host's GL part (GameGLView's renderer is
 * called: surface created, surface changed, then a frame each time the game asks for one, on a GL
 * stand-in that draws nothing). It starts the local stand-in servers, delivers the taps and Back
 * presses given in start.input, prints each stage switch and each dialog shown, and saves a PNG
 * of the top activity's window (with its dialogs over it) at the end. A tap or Back goes to the top
 * window: the top activity's last dialog still showing (centred on the screen, as Android places
 * it), else the activity on top.
 *
 * <pre>
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.input="wait:TITLE tap:560,302 tap:210,413 sleep:1000"
 * </pre>
 *
 * It also does the host's part for each activity and service the game starts (the pay chooser and
 * the channels' screens come on top, their results go back), prints them, each panel the game lays
 * over a stage (text boxes, menus, confirm boxes) and the party's level, gold and hit points at each stage switch. start.input is a list of steps, split on spaces
 * or ';': tap:X,Y (screen pixels), drag:X1,Y1,X2,Y2 (press, four moves, lift), text:WORD (typed into the focused field), back, wait:STAGE (a StageType name, STAGE_ may be left out; STAGE|STAGE waits for either), sleep:MILLIS. Empty input means
 * wait:TITLE. start.png names the PNG (default: hero-start.png in the temporary folder),
 * start.timeout the longest wait in seconds (default 60), start.data a folder that keeps the
 * app's data (save slots, settings) from one run to the next. The screen is 800x480. The example
 * closes the welcome dialog (its button, as printed) and taps the first save slot. The PNG needs
 * Robolectric's native graphics: the run uses them where Robolectric's native runtime is built for
 * this system (Linux x86-64, macOS, Windows x86-64), else the default graphics (the PNG is blank).
 */
@RunWith(Start.Runner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {

	/**
	 * Robolectric's runner, with native graphics where the native runtime exists: Robolectric
	 * takes its default graphics mode from a system property when the first runner is made.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(nativeGraphicsWhereBuilt(testClass));
		}

		static Class<?> nativeGraphicsWhereBuilt(Class<?> testClass) {
			String os = System.getProperty("os.name").toLowerCase();
			String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
			os = os.startsWith("mac") ? "mac" : os.startsWith("windows") ? "windows" : os;
			// the runtime's library: native/<os>/<arch>/... in nativeruntime-dist-compat
			if (System.getProperty("robolectric.graphicsMode") == null
					&& Start.class.getClassLoader().getResource("native/" + os + "/" + arch + "/") != null) {
				System.setProperty("robolectric.graphicsMode", "NATIVE");
			}
			return testClass;
		}
	}

	@Test
	public void start() throws Exception {
		String input = System.getProperty("start.input", "");
		File png = new File(System.getProperty("start.png",
				new File(System.getProperty("java.io.tmpdir"), "hero-start.png").getPath()));
		long timeout = Long.parseLong(System.getProperty("start.timeout", "60")) * 1000;
		Session session = new Session(System.out, timeout);
		String data = System.getProperty("start.data", "");
		session.keptData = data.length() == 0 ? null : new File(data);
		session.hostActivities = true;
		try {
			session.launch();
			session.play(input.trim().length() == 0 ? "wait:TITLE" : input);
			session.pump(1000, null);
			session.saveScreen(png);
		} finally {
			session.finish();
		}
	}

	/**
	 * One run of the game. Used by the start command and by the start test.
	 */
	public static class Session {
		final PrintStream out;
		final long timeout;
		final GL10 gl = new NullGL10();
		final List<StageType> stages = new ArrayList<StageType>();
		final List<Object> servers = new ArrayList<Object>();
		final List<Dialog> dialogsSeen = new ArrayList<Dialog>();
		final List<View> overlaysSeen = new ArrayList<View>();
		ActivityController<MainActivity> controller;
		MainActivity activity;
		GLRenderer renderer;
		Field waitingRender;
		int drawnFrame = -1;
		long started;
		long clock;
		/**
		 * Hosts each activity and service the game starts, as Android does, and prints it; off, they
		 * stay on Robolectric's lists for a test to read.
		 */
		public boolean hostActivities;
		/** The activities on screen, the game's first: the top one takes the input. */
		final List<Screen> screens = new ArrayList<Screen>();
		final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
		int toastsSeen, serviceStarts;
		/** Where the app's data is kept between runs, or null. */
		public File keptData;
		File dataDir;

		public Session(PrintStream out, long timeoutMillis) {
			this.out = out;
			this.timeout = timeoutMillis;
		}

		/** Starts the stand-in servers, the activity and its GL surface. */
		public void launch() throws Exception {
			for (String name : new String[] { "stubserver.NdPlatformServer", "stubserver.PayServer" }) {
				try {
					Class<?> c = Class.forName(name);
					int port = (Integer) c.getMethod("start").invoke(null);
					servers.add(c);
					out.println("server: " + name + " on 127.0.0.1:" + port);
				} catch (ClassNotFoundException e) {
					out.println("server: " + name + " is not in the build");
				} catch (InvocationTargetException e) {
					out.println("server: " + name + " did not start: " + e.getCause());
				}
			}
			// The host decodes media files; Robolectric's media player needs to be told their
			// length (one that a run never reaches: its stand-in replays a looping track at once and
			// for ever once the end is reached).
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
			// A call in the wrong state sends the player to its error state, as on a device,
			// instead of failing inside Robolectric's stand-in.
			ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
					.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
			// Leak reports of unclosed files are off on a device unless StrictMode turns them on.
			CloseGuard.setEnabled(false);
			waitingRender = MainController.class.getDeclaredField("waitingRender");
			waitingRender.setAccessible(true);

			started = System.currentTimeMillis();
			clock = started;
			dataDir = org.robolectric.RuntimeEnvironment.getApplication().getDataDir();
			if (keptData != null) {
				copy(keptData, dataDir);
			}
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			activity = controller.get();
			screens.add(new Screen(controller, -1));
			renderer = MainController.glView.renderer;
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, DeviceInfo.screenWidth, DeviceInfo.screenHeight);
			reportStage();
		}

		/** Runs the steps of an input list. */
		public void play(String input) throws Exception {
			for (String step : input.split("[;\\s]+")) {
				if (step.length() == 0) {
					continue;
				}
				out.println("input: " + step);
				if (step.startsWith("tap:")) {
					String[] xy = step.substring(4).split(",");
					tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				} else if (step.startsWith("drag:")) {
					String[] p = step.substring(5).split(",");
					drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]),
							p.length > 4 ? Long.parseLong(p[4]) : 0);
				} else if (step.startsWith("text:")) {
					type(step.substring(5));
				} else if (step.equals("back")) {
					back();
				} else if (step.startsWith("wait:")) {
					String[] names = step.substring(5).split("\\|");
					StageType[] any = new StageType[names.length];
					for (int i = 0; i < names.length; i++) {
						any[i] = stageNamed(names[i]);
					}
					waitFor(any);
				} else if (step.startsWith("sleep:")) {
					pump(Long.parseLong(step.substring(6)), null);
				} else {
					throw new IllegalArgumentException("unknown step " + step);
				}
			}
		}

		static StageType stageNamed(String name) {
			name = name.toUpperCase();
			return StageType.valueOf(name.startsWith("STAGE_") ? name : "STAGE_" + name);
		}

		public StageType currentStage() {
			MainController mc = MainController.instance;
			return mc == null || mc.currentStage == null ? null : mc.currentStage.stageType;
		}

		/** The stages shown so far, in order. */
		public List<StageType> stages() {
			return stages;
		}

		public void waitFor(StageType... any) throws Exception {
			if (!pump(timeout, any)) {
				throw new AssertionError("no " + java.util.Arrays.toString(any) + " within " + timeout / 1000 + " s; stages: " + stages);
			}
		}

		public void tap(float x, float y) throws Exception {
			long t = SystemClock.uptimeMillis();
			touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			pump(60, null);
			touch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
			pump(100, null);
		}

		public void drag(float x1, float y1, float x2, float y2, long hold) throws Exception {
			long t = SystemClock.uptimeMillis();
			touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
			for (int i = 1; i <= 4; i++) {
				pump(30, null);
				touch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4,
						y1 + (y2 - y1) * i / 4, 0));
			}
			pump(hold, null);
			touch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
			pump(100, null);
		}

		void touch(MotionEvent event) {
			Dialog dialog = topDialog();
			if (dialog != null) {
				int[] at = placeOf(dialog.getWindow().getDecorView());
				event.offsetLocation(-at[0], -at[1]);
				dialog.dispatchTouchEvent(event);
			} else {
				top().dispatchTouchEvent(event);
			}
			event.recycle();
		}

		public void back() throws Exception {
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				Dialog dialog = topDialog();
				if (dialog != null) {
					dialog.dispatchKeyEvent(key);
				} else {
					top().dispatchKeyEvent(key);
				}
			}
			pump(100, null);
		}

		/** Types text into the field that has the focus (tap the field first). */
		public void type(String text) throws Exception {
			Dialog dialog = topDialog();
			EditText field = focusedField((dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView());
			if (field == null) {
				throw new IllegalStateException("no text field has the focus");
			}
			field.append(text);
			pump(100, null);
		}

		static EditText focusedField(View view) {
			if (view instanceof EditText && view.isFocused()) {
				return (EditText) view;
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				EditText field = focusedField(((ViewGroup) view).getChildAt(i));
				if (field != null) {
					return field;
				}
			}
			return null;
		}

		/** The activity on top: the last one started that is still on screen. */
		public Activity top() {
			return screens.get(screens.size() - 1).controller.get();
		}

		/** The last dialog of the top activity shown that still shows, or null. */
		public Dialog topDialog() {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (shown.get(i).isShowing() && ownerOf(shown.get(i)) == top()) {
					return shown.get(i);
				}
			}
			return null;
		}

		/** The activity that a dialog was made for. */
		static Context ownerOf(Dialog dialog) {
			Context owner = dialog.getContext();
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			return owner;
		}

		/** Where a dialog window sits: centred on the screen. */
		int[] placeOf(View dialogDecor) {
			View screen = activity.getWindow().getDecorView();
			return new int[] { (screen.getWidth() - dialogDecor.getWidth()) / 2,
					(screen.getHeight() - dialogDecor.getHeight()) / 2 };
		}

		/** An activity on screen and the request code it was started with (-1: no result asked). */
		static class Screen {
			final ActivityController<? extends Activity> controller;
			final int requestCode;
			String shown = "";

			Screen(ActivityController<? extends Activity> controller, int requestCode) {
				this.controller = controller;
				this.requestCode = requestCode;
			}
		}

		/**
		 * The host's part for the activities and services the game starts, as Android does: a
		 * finished activity leaves the screen and its result goes back to the one under it, which
		 * comes on top again; a started activity is created from its intent and comes on top (the
		 * one under it is paused, then stopped); a started service is created once and started.
		 * Prints each, the texts and buttons of the activity on top (when they change) and each toast.
		 */
		void hostActivities() throws Exception {
			if (!hostActivities) {
				return;
			}
			while (screens.size() > 1 && top().isFinishing()) {
				Screen done = screens.remove(screens.size() - 1);
				Activity gone = done.controller.get();
				done.controller.pause();
				Screen under = screens.get(screens.size() - 1);
				out.println("activity: " + gone.getClass().getName() + " finished, result " + shadowOf(gone).getResultCode()
						+ "; " + under.controller.get().getClass().getSimpleName() + " on top");
				under.controller.restart();
				if (done.requestCode >= 0) {
					shadowOf(under.controller.get()).callOnActivityResult(done.requestCode,
							shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
				}
				under.controller.resume();
				under.shown = "";
				done.controller.stop().destroy();
				if (screens.size() == 1) {
					reportParty();
				}
			}
			List<ShadowActivity.IntentForResult> starts = new ArrayList<ShadowActivity.IntentForResult>();
			ShadowActivity.IntentForResult next;
			while (activity != null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
				shadowOf(activity).getNextStartedActivity();
				starts.add(0, next); // Robolectric hands out the latest first
			}
			for (ShadowActivity.IntentForResult started : starts) {
				Class<?> c = componentClass(started.intent);
				out.println("activity: " + (c != null ? c.getName() : started.intent) + " started");
				if (c != null) {
					Screen under = screens.get(screens.size() - 1);
					under.controller.pause();
					screens.add(new Screen(Robolectric.buildActivity(c.asSubclass(Activity.class), started.intent).setup(),
							started.requestCode));
					under.controller.stop();
				}
			}
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Class<?> c = componentClass(service);
				out.println("service: " + (c != null ? c.getName() : service) + " started");
				if (c != null) {
					ServiceController<? extends Service> sc = services.get(c.getName());
					if (sc == null) {
						services.put(c.getName(), sc = Robolectric.buildService(c.asSubclass(Service.class), service).create());
					}
					sc.withIntent(service).startCommand(0, ++serviceStarts);
				}
			}
			if (screens.size() > 1) {
				StringBuilder texts = new StringBuilder();
				describe(top().getWindow().getDecorView(), new int[2], texts);
				Screen screen = screens.get(screens.size() - 1);
				if (texts.length() > 0 && !texts.toString().equals(screen.shown)) {
					screen.shown = texts.toString();
					out.println("on top: " + top().getClass().getSimpleName() + texts);
				}
			}
			for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
				out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + '"');
			}
		}

		/** The class of this app that an intent names, or null (another app's, or none). */
		static Class<?> componentClass(Intent intent) {
			try {
				return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				return null;
			}
		}

		void reportDialogs() {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && !dialogsSeen.contains(dialog)) {
					View decor = dialog.getWindow().getDecorView();
					if (decor.getWidth() == 0) {
						continue;
					}
					dialogsSeen.add(dialog);
					StringBuilder texts = new StringBuilder();
					describe(decor, placeOf(decor), texts);
					out.println("dialog:" + texts);
				}
			}
		}

		/**
		 * Prints each panel the game puts over a stage's view (a text box, the pause menu, a
		 * confirm box, a story) once it is laid out, with its texts and the tap point of its buttons.
		 */
		void reportOverlays() {
			MainController mc = MainController.instance;
			if (mc != null && mc.currentStage != null && mc.currentStage.view != null) {
				findOverlays(mc.currentStage.view);
			}
		}

		void findOverlays(ViewGroup parent) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child == null || child.getVisibility() != View.VISIBLE || child.getWidth() == 0) {
					continue;
				}
				// a plain UIView is a layer that holds the panels
				if (child instanceof UIView && child.getClass() != UIView.class && !overlaysSeen.contains(child)) {
					overlaysSeen.add(child);
					StringBuilder texts = new StringBuilder();
					describe(child, new int[2], texts);
					out.println("overlay: " + child.getClass().getSimpleName() + texts);
				} else if (child instanceof ViewGroup) {
					findOverlays((ViewGroup) child);
				}
			}
		}

		/**
		 * Lists the texts shown in a window, with the screen centre of each button and of each
		 * clickable text; a text field shows as [its text or hint] with its tap point.
		 */
		static void describe(View view, int[] at, StringBuilder texts) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			boolean field = view instanceof EditText;
			CharSequence text = !(view instanceof TextView) ? null
					: field && ((TextView) view).getText().length() == 0 ? ((TextView) view).getHint() : ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.append(field ? " [" : " \"").append(text.toString().replace('\n', ' ')).append(field ? ']' : '"');
				if (view instanceof Button || field || view.isClickable()) {
					int[] loc = new int[2];
					view.getLocationInWindow(loc);
					texts.append(" (tap:").append(at[0] + loc[0] + view.getWidth() / 2).append(',')
							.append(at[1] + loc[1] + view.getHeight() / 2).append(')');
				}
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					describe(((ViewGroup) view).getChildAt(i), at, texts);
				}
			}
		}

		/**
		 * Plays the host for the given time, or until the stage is reached (returns true then):
		 * idles the main looper with its clock kept at real time, and draws a frame whenever
		 * the logic thread waits for one.
		 */
		public boolean pump(long millis, StageType... until) throws Exception {
			long end = System.currentTimeMillis() + millis;
			while (true) {
				long now = System.currentTimeMillis();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
				clock = now;
				drawIfAsked();
				reportStage();
				reportDialogs();
				reportOverlays();
				hostActivities();
				if (until != null && java.util.Arrays.asList(until).contains(currentStage())) {
					return true;
				}
				if (now >= end) {
					return false;
				}
				Thread.sleep(2);
			}
		}

		void drawIfAsked() throws Exception {
			MainController mc = MainController.instance;
			if (mc != null && waitingRender.getBoolean(mc) && MainController.frameCount != drawnFrame) {
				drawnFrame = MainController.frameCount;
				renderer.onDrawFrame(gl);
			}
		}

		void reportStage() {
			StageType stage = currentStage();
			if (stage != null && (stages.isEmpty() || stages.get(stages.size() - 1) != stage)) {
				stages.add(stage);
				out.println(String.format("stage: %s at %.2f s", stage,
						(System.currentTimeMillis() - started) / 1000.0));
				reportParty();
			}
		}

		void reportParty() {
			World w = World.getInstance();
			// the logic thread may be making or releasing the party meanwhile
			CharacterModel p1 = w.player1, p2 = w.player2, p3 = w.player3;
			if (p1 != null && p2 != null && p3 != null) {
				out.println(String.format("  party: level %d, experience %d, gold %d, hp %d/%d/%d", w.level, w.second,
						w.gold, p1.hp, p2.hp, p3.hp));
			}
		}

		/**
		 * Saves the top activity's window (the game's GL layer draws nothing here) and its dialogs
		 * over it as a PNG.
		 */
		public void saveScreen(File file) throws Exception {
			View decor = top().getWindow().getDecorView();
			int w = decor.getWidth() > 0 ? decor.getWidth() : DeviceInfo.screenWidth;
			int h = decor.getHeight() > 0 ? decor.getHeight() : DeviceInfo.screenHeight;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			decor.draw(canvas);
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && ownerOf(dialog) == top()) {
					// dimmed behind, as Android does for a dialog
					canvas.drawColor(0x99000000);
					View dialogDecor = dialog.getWindow().getDecorView();
					int[] at = placeOf(dialogDecor);
					canvas.save();
					canvas.translate(at[0], at[1]);
					dialogDecor.draw(canvas);
					canvas.restore();
				}
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
			out.println("screen: " + file.getAbsolutePath());
		}

		/** Copies a folder's files into another, sub-folders too. */
		static void copy(File from, File to) throws Exception {
			File[] files = from.listFiles();
			if (files == null) {
				return;
			}
			to.mkdirs();
			for (File f : files) {
				if (f.isDirectory()) {
					copy(f, new File(to, f.getName()));
				} else {
					java.nio.file.Files.copy(f.toPath(), new File(to, f.getName()).toPath(),
							java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}

		/** Stops the logic thread, closes the activity and stops the stand-in servers. */
		public void finish() throws Exception {
			try {
				MainController mc = MainController.instance;
				if (mc != null) {
					mc.running = false;
					pump(100, null);
					mc.wakeRender();
				}
				for (int i = screens.size() - 1; i > 0; i--) {
					screens.get(i).controller.pause().stop().destroy();
				}
				if (controller != null) {
					controller.pause().stop().destroy();
				}
				for (ServiceController<? extends Service> sc : services.values()) {
					sc.destroy();
				}
				if (keptData != null) {
					copy(dataDir, keptData);
				}
			} finally {
				for (Object c : servers) {
					((Class<?>) c).getMethod("stop").invoke(null);
				}
			}
		}
	}
}
