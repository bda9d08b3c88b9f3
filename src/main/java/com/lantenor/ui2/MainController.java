/*
 * Drives the game. The constructor sets up the activity window and a full-screen AbsoluteLayout
 * holding the GL view, sets the logo stage, and then starts a logic thread running run(). On each
 * tick of about 33 ms, updateFrame hands the top UIView's touch state to the current stage. It
 * switches stage when the stage returns a new StageType; otherwise it blocks until the GL renderer
 * has drawn a frame and called wakeRender. View changes, render requests and purchase results are
 * posted as Messages to a handler, with arg1 choosing the action.
 */
package com.lantenor.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.lantenor.callback.PurchaseListener;
import com.lantenor.game.JobUnlockManager;
import com.lantenor.game.PandoraManager;
import com.lantenor.game.PauseState;
import com.lantenor.game.World;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.b.worldmap.MapView;
import com.lantenor.herocn.R;
import com.lantenor.iap.IapManager;
import com.lantenor.passport.LoginSdk;
import com.lantenor.stage.ChapterSelectStage;
import com.lantenor.stage.ChestDrawStage;
import com.lantenor.stage.ChestOpenStage;
import com.lantenor.stage.DebugStage;
import com.lantenor.stage.GameStage;
import com.lantenor.stage.ItemActionStage;
import com.lantenor.stage.SplashDelayStage;
import com.lantenor.stage.LoadingDelayStage;
import com.lantenor.stage.LoadingStage;
import com.lantenor.stage.LogoStage;
import com.lantenor.stage.ProgressStage;
import com.lantenor.stage.SelectPlayerStage;
import com.lantenor.stage.ShopStage;
import com.lantenor.stage.SubWorldMapStage;
import com.lantenor.stage.TestStage;
import com.lantenor.stage.TitleStage;
import com.lantenor.stage.WorldMapStage;
import com.lantenor.ui.SelectPlayerView;
import com.lantenor.ui.ShopView;
import com.lantenor.util.AnalyticsManager;
import com.lantenor.util.BannerAds;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.GameConfig;
import com.lantenor.util.InterstitialAds;
import com.lantenor.util.LanguageManager;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.MusicPlayer;
import com.lantenor.util.SoundManager;

public class MainController implements PurchaseListener, Runnable {

	public static Resources resources;
	public static Context context;
	public static Activity activity;
	/**
	 * Set first in the constructor, even when the activity is null, so GLRenderer can reach
	 * wakeRender through it.
	 */
	public static MainController instance;

	public static GameGLView glView;

	/**
	 * Loaded by loadOpenAllFlag in the constructor and written back by saveOpenAllFlag.
	 */
	public static boolean openAll;
	/**
	 * Set in the constructor from LoginSdk.isMarketShow for the given activity.
	 */
	public static boolean marketShow;

	/**
	 * Captures the looper of the thread that constructs the controller. The handler below is bound
	 * to it, so posted messages run on that thread and not on the logic thread.
	 */
	Looper looper = Looper.myLooper();

	public Stage currentStage = null;

	public AbsoluteLayout mainView;

	private final int margin = 20;

	private final int bottomPadding = 48;

	/**
	 * Must stay below looper: field initializers run in declaration order, and moving this line up
	 * would hand the handler a looper that is still null.
	 */
	public Handler handler = new StageHandler(this, looper);

	public static int fps = 0;

	/**
	 * Seconds between the last two frames, written by the logic thread in run().
	 */
	public static float deltaTime = 0;

	/**
	 * Counts every call to updateFrame, including calls that return early.
	 */
	public static int frameCount = 0;

	public long lastTime;

	public boolean running = true;

	/**
	 * True only while updateFrame is blocked in wait(). wakeRender reads it under the same
	 * monitor, so notify is sent only when a thread is waiting.
	 */
	boolean waitingRender = false;

	/**
	 * Order matters here. Window features are requested before setContentView, as Android
	 * requires. The first stage is set before startThread, so the first updateFrame finds a
	 * currentStage.
	 */
	public MainController(Activity parentActivity) {
		instance = this;

		if (parentActivity == null) {
			AssetUtil.log("BUG: init MainController, activity is null");
			return;
		}

		this.activity = parentActivity;
		this.context = parentActivity;

		resources = activity.getResources();
		AnalyticsManager.getInstance().startSession();

		loadOpenAllFlag();

		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DeviceInfo.initScreen();
		MapView.updateMemoryLevel();
		GameConfig.loadVersionName();

		BannerAds.showBanner();
		IapManager.getInstance().startInit();
		
		if (LoginSdk.isMarketShow(parentActivity)) {
			MainController.marketShow = true;
		} else{
			MainController.marketShow = false;
		}

            LoginSdk.initOpen(GameConfig.versionName, null, null,parentActivity);

		// Registers this controller to receive IapManager's results through its PurchaseListener
		// methods.
		IapManager.getInstance().delegate = this;

		LanguageManager.detectLanguage(context);
		activity.setTitle(GameResources.getLocalizedString(R.string.app_name));

		// 设置无标题(全屏)
		activity.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 横屏
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// init view
		mainView = new AbsoluteLayout(context);
		activity.setContentView(mainView);
		// The GL view is the first child, so stage views added later sit above it. updateFrame
		// reads input only from the last child.
		glView = new GameGLView(context);
		mainView.addView(glView);

		// init first stage
		switchStage(StageType.STAGE_LOGO);

		// init Thread
		startThread();
	}

	/**
	 * Resets lastTime so the first deltaTime covers only the time since this call. Each call
	 * starts another thread running run().
	 */
	public void startThread() {
		running = true;
		lastTime = System.currentTimeMillis();
		Thread logicThread = new Thread(this);
		logicThread.start();
	}

	/**
	 * Clamps the wait to at least 10 ms, so the logic thread always yields. For example, a 33 ms
	 * budget with 40 ms of work gives -7, which is raised to 10. An interruption is printed and
	 * the sleep ends early.
	 */
	public static void sleep(long milliSec) {
		if (milliSec < 10) {
			milliSec = 10;
		}
		try {
			Thread.sleep(milliSec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the topmost child of mainView gets the frame's input. Its touchState goes to
	 * currentStage.update and is then reset, so each touch is handled once. An empty layout skips
	 * the update. A null or STAGE_NONE result keeps the stage and waits for a drawn frame; any
	 * other result switches stage without waiting.
	 */
	public void updateFrame(float dt) {
		frameCount++;
		if (currentStage == null) {
			AssetUtil.log("BUG: main logic, currentStage is null");
			return;
		}

		if (mainView == null) {
			AssetUtil.log("BUG: main logic, mainView is null");
			return;
		}

		int count = mainView.getChildCount();
		if (count > 0) {

			int index = count - 1;

			if (count - 1 < 0) {
				AssetUtil.log("BUG: main logic, index out of bound, count = "
						+ count);
				return;
			}

			View topView = mainView.getChildAt(index);
			if (topView == null || !(topView instanceof UIView)) {
				AssetUtil
						.log("BUG: main logic, topView is null or not a UIView");
				return;
			}

			UIView view = (UIView) topView;
			ActionState state = view.touchState;

			StageType nextStage = currentStage.update(state, dt);
			state.reset();

			if (nextStage != StageType.STAGE_NONE && nextStage != null) {
				switchStage(nextStage);
			} else {
				// Message 3 goes through the handler. The direct glView.requestRender below is the
				// request this thread then waits on.
				requestRender();
				if (glView != null && glView.drawable != null) {
					// waitingRender is set and the render is requested while this thread holds the
					// monitor, and wait() releases it. wakeRender needs the same monitor, so the
					// renderer's notify cannot arrive before this thread waits. While a drawable
					// is attached, the thread runs at most one update per drawn frame.
					synchronized (this) {
						try {
							waitingRender = true;
							glView.requestRender();
							wait();
							waitingRender = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}

	}

	// handler message 3: request render
	public void requestRender() {
		Message msg = new Message();
		msg.arg1 = 3;
		handler.sendMessage(msg);
	}

	/**
	 * Called by GLRenderer.onDrawFrame after each frame, and also when no drawable is set, to
	 * release updateFrame. With no waiter it does nothing.
	 */
	public synchronized void wakeRender() {
		if (waitingRender) {
			notify();
		}
	}

	/**
	 * Teardown comes first. Detaching the GL drawable also resets the camera, and it happens
	 * before the old view is removed, so the renderer stops drawing that view. The outgoing stage
	 * gets onEnter, then the incoming one gets onLeave. The new view becomes the GL drawable only
	 * if it implements GLDrawable.
	 */
	public void switchStage(StageType type) {
		if (currentStage != null) {
			glView.setGameListener(null);
			currentStage.removeFromMainView();
			currentStage.onEnter();
			currentStage = null;
		}

		Stage stage = null;
		switch (type) {
		case STAGE_LOGO:
			stage = new LogoStage();
			break;
		case STAGE_KR_LOGO1:
			stage = new SplashDelayStage();
			break;
		case STAGE_KR_LOGO2:
			stage = new LoadingDelayStage();
			break;
		case STAGE_LOADING:
			stage = new LoadingStage();
			break;
		case STAGE_TITLE:
			stage = new TitleStage();
			break;
		case STAGE_GAME:
			stage = new GameStage();
			break;
		case STAGE_WORLD_MAP:
			stage = new WorldMapStage();
			break;
		case STAGE_GOTO_CHAPTER:
			stage = new ProgressStage();
			break;
		case STAGE_COMPLETE_CHAPTER:
			stage = new ChestOpenStage();
			break;
		case STAGE_SUB_WORLD_MAP:
			stage = new SubWorldMapStage();
			break;
		case STAGE_OPENCHEST:
			stage = new ChestDrawStage();
			break;
		case STAGE_EQUIP:
			stage = new ItemActionStage();
			break;
		case STAGE_SHOP:
			stage = new ShopStage();
			break;
		case STAGE_DEBUG:
			stage = new DebugStage();
			break;
		case STAGE_TEST:
			stage = new TestStage();
			break;
		case STAGE_SELECTPLAYER:
			stage = new SelectPlayerStage();
			break;
		case STAGE_CHALLENGE:
			stage = new ChapterSelectStage();
			break;
		}

		stage.stageType = type;
		currentStage = stage;
		currentStage.onLeave();
		currentStage.addToMainView();

		if (stage.view instanceof GLDrawable) {
			MainController.glView.setGameListener((GLDrawable) stage.view);
		}
	}

	/**
	 * Sizes the view to DeviceInfo.screenWidth by screenHeight at the origin, so it covers the
	 * whole layout.
	 */
	public void addView(UIView view) {
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				DeviceInfo.screenWidth, DeviceInfo.screenHeight, 0, 0);
		addViewAt(view, params);
	}

	// handler message 1: add view
	public void addViewAt(UIView view, AbsoluteLayout.LayoutParams params) {
		if (mainView == null) {
			AssetUtil.log("Bug: add to main View, mainView is null");
			return;
		}

		if (view == null) {
			AssetUtil.log("Bug: add to main View, view is null");
			return;
		}

		// Posted to the handler rather than added directly, so the view hierarchy changes on the
		// handler's thread; the handler's addView takes the params set here.
		view.setLayoutParams(params);
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = view;
		handler.sendMessage(msg);
	}

	// handler message 2: remove view
	public void removeView(UIView view) {
		// A null view posts nothing.
		if (view == null) {
			return;
		}

		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = view;
		handler.sendMessage(msg);
	}

	// handler message 4: purchase finished
	@Override
	public void onPurchaseOk(String productID) {
		// A null ID is only logged; the message is still posted, with a null obj.
		if (productID == null) {
			AssetUtil.log("purchaseProductOK  productID is null");
		}

		Message msg = new Message();
		msg.arg1 = 4;
		msg.obj = productID;
		handler.sendMessage(msg);
	}

	/**
	 * Every call marks both the banner and interstitial ad classes as paid, whatever the product.
	 * Coin packs add a fixed amount of gold and save: 5000, 12000, 40000 or 300000. Pandora packs
	 * mark one box slot and grant items from one template. Unlock packs unlock job 3, 4 or 5.
	 */
	public void handlePurchase(String productID) {
		if (productID == null) {
			AssetUtil.log("purchaseProductOK  productID is null");
		}

		BannerAds.hasPaid = true;
		BannerAds.savePaidState();

		if (productID.equals("hw_5000coins_cn")) {
			SoundManager.getInstance().playSoundById(1002);
			AssetUtil.logVerbose("purchase product 5000coins OK");
			World.getInstance().gold += 5000;
			GameRecordMgr.getInstance().saveAll();
		} else if (productID.equals("hw_12000coins_cn")) {
			SoundManager.getInstance().playSoundById(1002);
			World.getInstance().gold += 12000;
			GameRecordMgr.getInstance().saveAll();
		} else if (productID.equals("hw_40000coins_cn")) {
			SoundManager.getInstance().playSoundById(1002);
			World.getInstance().gold += 40000;
			GameRecordMgr.getInstance().saveAll();
		} else if (productID.equals("hw_300000coins_cn")) {
			SoundManager.getInstance().playSoundById(1002);
			World.getInstance().gold += 300000;
			GameRecordMgr.getInstance().saveAll();
		} else if (productID.equals("hw_pandora1_cn")
				|| productID.equals("hw_pandora2_cn")
				|| productID.equals("hw_pandora3_cn")
				|| productID.equals("hw_pandora4_cn")) {

			AssetUtil.logVerbose(String.format("Get %s rewards", productID));

			// Products 1 to 4 map to slot1 to slot4 and templates 20001 to 20004. For example,
			// hw_pandora3_cn sets slot3 and uses 20003.
			int templateid = 0;

			if (productID.equals("hw_pandora1_cn")) {
				GameRecordMgr.getInstance().currentRecord().pandoraBox.slot1 = 1;
				templateid = 20001;
			} else if (productID.equals("hw_pandora2_cn")) {
				GameRecordMgr.getInstance().currentRecord().pandoraBox.slot2 = 1;
				templateid = 20002;
			} else if (productID.equals("hw_pandora3_cn")) {
				GameRecordMgr.getInstance().currentRecord().pandoraBox.slot3 = 1;
				templateid = 20003;
			} else if (productID.equals("hw_pandora4_cn")) {
				GameRecordMgr.getInstance().currentRecord().pandoraBox.slot4 = 1;
				templateid = 20004;
			}

			ItemInstance item1 = null;
			ItemInstance item2 = null;
			ItemInstance item3 = null;

			// Each filled party slot gets one item, picked by that player's job from the chosen
			// template, and it goes into the shared item bag.
			if (World.getInstance().player1 != null) {
				item1 = PandoraManager.getInstance().getItemByJob(
						World.getInstance().player1.job, templateid);
				World.getInstance().itemBag.addItem(item1);
			}
			if (World.getInstance().player2 != null) {
				item2 = PandoraManager.getInstance().getItemByJob(
						World.getInstance().player2.job, templateid);
				World.getInstance().itemBag.addItem(item2);
			}
			if (World.getInstance().player3 != null) {
				item3 = PandoraManager.getInstance().getItemByJob(
						World.getInstance().player3.job, templateid);
				World.getInstance().itemBag.addItem(item3);
			}

			SoundManager.getInstance().playSoundById(1000);

			// When the current view is the shop, onPendingEmpty runs and the pandora button and
			// light become invisible. Any other view only gets the message below.
			UIView view = currentStage.view;
			if (view instanceof ShopView) {
				ShopView shopView = (ShopView) view;
				shopView.onPendingEmpty();
				shopView.pandoraButton.setVisibility(View.INVISIBLE);
				shopView.pandoraLight.setVisibility(View.INVISIBLE);
			}

			view.showInfo(String.format(GameResources
					.getLocalizedString(R.string.OPEN_CHEST_GET_ITEM),
					String.format("\n%s\n%s\n%s\n", item1.itemName,
							item2.itemName, item3.itemName)), true);
			// Saved after the items are added and the message is shown.
			GameRecordMgr.getInstance().saveAll();

		} else if (productID.equals("hw_unlock1_cn")) {
			// Jobs 3, 4 and 5 go with the three unlock products. If the select screen is showing,
			// it is told through hideSelectedJob.
			JobUnlockManager.getInstance().unlockJob(3);
			UIView view = currentStage.view;
			if (view instanceof SelectPlayerView) {
				SelectPlayerView spview = (SelectPlayerView) view;
				spview.hideSelectedJob(3);
			}
		} else if (productID.equals("hw_unlock2_cn")) {
			JobUnlockManager.getInstance().unlockJob(4);
			UIView view = currentStage.view;
			if (view instanceof SelectPlayerView) {
				SelectPlayerView spview = (SelectPlayerView) view;
				spview.hideSelectedJob(4);
			}
		} else if (productID.equals("hw_unlock3_cn")) {
			JobUnlockManager.getInstance().unlockJob(5);
			UIView view = currentStage.view;
			if (view instanceof SelectPlayerView) {
				SelectPlayerView spview = (SelectPlayerView) view;
				spview.hideSelectedJob(5);
			}
		}

		InterstitialAds ins = InterstitialAds.getInstance();
		ins.hasPaid = true;
		ins.savePaidState();

		if (currentStage == null || currentStage.view != null) {
		}
	}

	/**
	 * The flag is stored as a string. A missing key reads as false, and any value other than
	 * exactly true also gives false.
	 */
	public void loadOpenAllFlag() {
		String useKey = "HAS_OPEN_ALL";
		String prefName = "com.lantenor.hero.hasOpenAPP";

		SharedPreferences settings = activity.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		String hasOpen = settings.getString(useKey, "false");
		if ("true".equals(hasOpen)) {
			openAll = true;
		} else {
			openAll = false;
		}
	}

	/**
	 * %b writes true or false, the form loadOpenAllFlag checks for. commit writes synchronously.
	 */
	public void saveOpenAllFlag() {
		String useKey = "HAS_OPEN_ALL";
		String prefName = "com.lantenor.hero.hasOpenAPP";
		SharedPreferences settings = activity.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(useKey, String.format("%b", openAll));
		editor.commit();
	}

	public void pauseAudio() {
		MusicPlayer mPlayer = MusicPlayer.getInstance();
		mPlayer.pause();
	}

	public void releaseResources() {
		AnalyticsManager.getInstance().stopSession();
	}

	/**
	 * Sets the EXIT pause state only when the world is not already paused. onGameResume clears
	 * only that state, so any other pause is left in place.
	 */
	public void onGamePause() {

		MusicPlayer mPlayer = MusicPlayer.getInstance();

		mPlayer.pause();
		if (World.getInstance().isPaused() == false) {
			World.getInstance().setPauseState(PauseState.PAUSE_STATE_EXIT);
		}
	}

	public void onGameResume() {
		if (World.getInstance().pauseState == PauseState.PAUSE_STATE_EXIT) {
			World.getInstance().clearPause();
		}

		MusicPlayer mPlayer = MusicPlayer.getInstance();

		mPlayer.play();
	}

	/**
	 * Sends the back press to the current stage view's onExit. Nothing happens without a stage or
	 * a view.
	 */
	public void handleBack() {
		if (currentStage != null && currentStage.view != null) {
			currentStage.view.onExit();
		}
	}

	@Override
	public void addGold(int gold) {
		// Adds gold without saving, unlike the coin packs in handlePurchase.
		World.getInstance().gold += gold;
	}

	/**
	 * Looper.prepare gives the logic thread a looper, but Looper.loop is reached only after
	 * running turns false. An exception ends the loop and the thread after logging, and nothing
	 * restarts it.
	 */
	@Override
	public void run() {
		try {
			Looper.prepare();
			while (running) {

				long nowTime = System.currentTimeMillis();
				// Seconds since the previous frame. For example, 33 ms gives 0.033 s and fps 30.
				// The first frame measures from startThread.
				deltaTime = (float) (nowTime - lastTime) * 0.001f;
				// When two frames fall in the same millisecond, deltaTime is 0, and the int cast
				// of the infinite result gives Integer.MAX_VALUE.
				fps = (int) (1.0f / deltaTime);
				lastTime = nowTime;

				updateFrame(deltaTime);

				nowTime = System.currentTimeMillis();
				// Pads each frame to about 33 ms. For example, 12 ms of work leaves 21 ms of
				// sleep.
				long sleepTime = 33 - (nowTime - lastTime);
				sleep(sleepTime);

			}
			Looper.loop();
		} catch (Exception ex) {

			AssetUtil.log("run() ex=" + ex.toString());
			AssetUtil.log("run() ex=" + ex.getMessage());
			ex.printStackTrace();

		}
	}

}
