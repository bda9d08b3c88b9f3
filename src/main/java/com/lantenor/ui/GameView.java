/*
 * Runs the Android view layer of a battle screen whose world is drawn with OpenGL. initViews
 * builds the HUD widgets (gold, title, experience bar, boss HP bar, challenge timer, guide hints)
 * and allocates the shared static viewport and the vectors used for camera motion. Touch events
 * feed pan and pinch gestures that move the viewport; after release, draw(GL10) runs either
 * inertia or a timed scroll before rendering the world, the effect sprites and a texture copied
 * from the HUD bar. onEnter advances timers with MainController.deltaTime, refreshes labels from
 * World, and carries out requests that other methods only flag (pendingTip, pendingGuideInfo,
 * overlay add and remove). saveViewport copies the viewport into camera, which drawSprites and
 * scrollToPoint read.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import com.lantenor.callback.ValueCallback;
import com.lantenor.game.ExpTable;
import com.lantenor.game.PauseState;
import com.lantenor.game.World;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Transform;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.chapter.ChallengeManager;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;
import com.lantenor.b.worldmap.MapView;
import com.lantenor.math.MathUtil;
import com.lantenor.effect.Animation2;
import com.lantenor.effect.EffectPresets;
import com.lantenor.gfx.Texture2D;
import com.lantenor.herocn.R;
import com.lantenor.iap.IapManager;
import com.lantenor.stage.GameStage;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.GestureHandler;
import com.lantenor.util.GestureType;
import com.lantenor.util.GuideManager;
import com.lantenor.util.SoundManager;
import com.lantenor.util.TextLabel;
import com.lantenor.util.TouchManager;

public class GameView extends UIView implements ValueCallback, GLDrawable {
	/**
	 * Static and shared by every instance; each initViews call replaces it with a fresh Transform.
	 * Gestures, inertia and timed scrolls write its x, y and scale.
	 */
	public static Transform viewport;
	/**
	 * Start point of the guide finger, scaled by DeviceInfo.screenScale when the class loads;
	 * setGuideVisible places the finger here and updateGuideAnimation flies it from here.
	 */
	public static final int fingerStartX = (int) (120.0F * DeviceInfo.screenScale.x);
	public static final int fingerStartY = (int) (DeviceInfo.screenScale.y * 230.0F);
	public static final Vector2 fingerOffset = new Vector2(230.0F, -150.0F);
	public static final Vector2 hintOffset = new Vector2(-85.0F, 55.0F);
	/**
	 * Used by draw as the y coordinate at which the guide effect sprites are drawn.
	 */
	public static final float boardHeight = 544.0F * DeviceInfo.screenScale.y;
	public static final float boardWidth = 405.0F * DeviceInfo.screenScale.x;
	/**
	 * Snapshot of viewport taken by saveViewport; drawSprites and scrollToPoint read this copy,
	 * not the live viewport.
	 */
	public Transform camera = new Transform();
	/**
	 * Set elsewhere and consumed by onEnter, which calls setSelectorVisible(helpShown) and clears
	 * it.
	 */
	public boolean pendingHelpToggle = false;
	public boolean helpShown = false;
	/**
	 * The two overlay flags make onEnter add or remove the stage's bubble view; removal also sets
	 * that bubble to null.
	 */
	public boolean pendingAddOverlay = false;
	public boolean pendingRemoveOverlay = false;
	View.OnClickListener clickListener = null;
	/**
	 * Raw action and coordinates of the last event that onTouchEvent received.
	 */
	int touchAction = -1;
	float touchX = -1f;
	float touchY = -1f;
	/**
	 * Queued by requestTip together with tipFlag and tipText; onEnter clears it and passes the two
	 * values to showPopup.
	 */
	public boolean pendingTip = false;
	boolean tipFlag = false;
	String tipText = null;
	/**
	 * Alpha values for the pulse routines, kept between 0 and 255 by clamping in pulseSelectAlpha
	 * and pulseSelector.
	 */
	int helpSelectAlpha = 255;
	int hpHintAlpha = 255;
	int selectedAlpha = 255;
	boolean pendingGuideInfo = false;
	boolean unusedFlag = false;
	public boolean pendingRefresh = false;
	/**
	 * Paired with lastExp; both start at -100 in initViews so that the first refreshExpBar always
	 * rebuilds the bar.
	 */
	int lastLevel;
	public BattleHudView hudBar;
	/**
	 * Non-null only from onTouchStart until onTouchEnd; handleGesture ignores moves while it is
	 * null.
	 */
	GestureHandler gestureHandler;
	/**
	 * True while released-pan inertia runs; draw calls applyInertia each time until both velocity
	 * components reach zero.
	 */
	boolean panning;
	/**
	 * Shared by inertia and timed scrolls; each draw call turns it into viewport movement of
	 * velocity times MainController.deltaTime divided by viewport.scale.
	 */
	Vector2 panVelocity;
	/**
	 * Screen centre in scaled map coordinates at touch start; handleGesture keeps this point fixed
	 * horizontally while pinching.
	 */
	Vector2 pinchAnchor;
	/**
	 * Viewport x, y and scale at touch start; pan and pinch are applied relative to these, not
	 * cumulatively.
	 */
	float startOffsetX;
	float startOffsetY;
	float startScale;
	/**
	 * True while a scrollToPoint move runs; draw calls applyPanLimits until both axes have
	 * stopped.
	 */
	public boolean flinging;
	public Vector2 targetPosition;
	ImageView selectedView;
	ImageView arrowView;
	/**
	 * Arrow position; pulseSelector moves arrowY by 2 px per call to make the arrow bob.
	 */
	public float arrowX;
	public float arrowY;
	ImageView helpSelectView;
	boolean needsRedraw;
	TextLabel scoreLabel;
	/**
	 * Gold value last written to scoreLabel; refreshScore rewrites the label only when World gold
	 * differs.
	 */
	int lastScore;
	ImageView expBarView;
	Bitmap expBarBitmap;
	TextLabel expLabel;
	int lastExp;
	/**
	 * GL texture copied from hudBar by captureStatusView and drawn by draw near the bottom of the
	 * screen.
	 */
	public Texture2D statusTexture;
	/**
	 * Shrinks by 0.05 per updatePulse call until it reaches 0.73 or less; createGuideViews sets it
	 * to 1.2 and setSelectorVisible to 1.0.
	 */
	float pulseScale;
	boolean pulseDone;
	ImageView bossHpBarView;
	ImageView bossHpView;
	ImageView bossFaceView;
	Bitmap bossHpBitmap;
	/**
	 * Pixel width of the full boss HP bitmap; updateBossHp crops to a fraction of it.
	 */
	float bossHpFullWidth;
	/**
	 * References to EffectPresets fields, so play and stop here act on the same objects other code
	 * reads from there. effectSprite and glowSprite exist only when the guide is running.
	 */
	Animation2 lightSprite;
	public Animation2 cloudSprite;
	Animation2 backSprite;
	public Animation2 frontSprite;
	Animation2 fogSprite;
	public Animation2 effectSprite;
	Animation2 glowSprite;
	TextLabel challengeTimerLabel;
	/**
	 * Seconds left in the challenge; set by createChallengeTitle, counted down by
	 * updateChallengeTimer and passed to computeRank.
	 */
	float challengeTimeLeft;
	/**
	 * showChallengeRank sets challengeRankAdded; onEnter then adds the view and sets
	 * challengeRankShown, after which draw renders it.
	 */
	boolean challengeRankAdded;
	public boolean challengeRankShown;
	LevelResultView challengeRankView;	
	ShopView3 tipPopup;
	public HelpPanel guideInfoView;
	MonsterHintView messageView;
	ImageView finger4View;
	ImageView arrowForwardView;
	float guideTimer;
	ImageView hpHintView;
	ImageView fingerView;
	boolean guideActive;
	/**
	 * Seconds since the current finger animation began; updateFingerMotion and
	 * updateGuideAnimation both advance it, and setGuideVisible and showArrows reset it.
	 */
	float fingerTime;
	/**
	 * Direction, +1 or -1, shared by pulseHpHint, pulseSelectAlpha and pulseSelector; each one
	 * reverses it only at its own alpha bounds, so while several run the direction one sets
	 * carries into the others.
	 */
	int pulseDirection;
	
	public GameView(Context context) {
		super(context);
		// The transparent full-screen view is added before initViews runs, so it sits beneath
		// every widget added there.
		UIView uiview = new UIView(MainController.context);
		uiview.setBackgroundColor(Color.alpha(0));
		addView(uiview, new AbsoluteLayout.LayoutParams(
				GameResources.getScreenWidth(),
				GameResources.getScreenHeight(), 0, 0));
		initViews();
	}
	
	/**
	 * Adds a dialog with id 0 and this view as its dialogManager; onResult receives the answer and
	 * handles that id.
	 */
	private void addBackWorldMapView() {
		String hint = GameResources.getLocalizedString(R.string.CON_BACK_WORLD_MAP);
		MessageDialog md = new MessageDialog(MainController.context);
		md.show(hint);
		md.dialogManager = this;
		md.setId(0);
		addView(md);
	}
	
	/**
	 * Fades the guide panel from 0.1 to full alpha over one second; AnimationEndListener receives
	 * the end callback.
	 */
	public void fadeInGuideView() {
		Animation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
		alphaAnimation.setDuration(1000L);
		guideInfoView.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new AnimationEndListener(this));
	}
	
	public void startGuideFrameAnimation() {
		float x = guideInfoView.getLeft();
		float y = guideInfoView.getTop();
		AssetUtil.logVerbose("GameView startFrameAnimationForGuide : x =" + x
				+ "  y = " + y);
		// Moves the panel from its layout position to the parent's origin over one second; the
		// animation only offsets the drawing, and ResetLayoutAnimationListener receives the end.
		Animation animation2 = new TranslateAnimation(0.0F, -x, 0.0F, -y);
		animation2.setDuration(1000L);
		guideInfoView.startAnimation(animation2);
		animation2.setAnimationListener(new ResetLayoutAnimationListener(this));
	}
	
	public void startGuideAnimation() {
		startGuideFrameAnimation();
	}
		
	/**
	 * Called from onEnter while GuideManager.dragging. The position is read back from getLeft on
	 * each call, so the per-call shift of 15·t² adds up: at t = 1 s a single call moves the hint
	 * 15 px left.
	 */
	public void updateFingerMotion() {
		fingerTime += MainController.deltaTime;
		if (finger4View.getVisibility() != View.INVISIBLE) {
			float x = finger4View.getLeft();
			float y = finger4View.getTop();
			Vector2 vec2 = new Vector2(x, y);
			// accelerate the finger hint to the left
			x = -30.0F * 0.5F * fingerTime * fingerTime + vec2.x;
			vec2.set(x, vec2.y);
			// Past 20% of getScreenWidth() the hint hides and the clock restarts, so the next
			// showArrows() replays the slide from rest.
			if (vec2.x < GameResources.getScreenWidth() * 0.2f) {
				hideArrows();
				fingerTime = 0.0F;
			}
			// Width and height are kept; only the left and top change.
			finger4View.setLayoutParams(new AbsoluteLayout.LayoutParams( 
					finger4View.getWidth(),	finger4View.getHeight(), (int) vec2.x, (int) vec2.y));
		}
	}
	
	/**
	 * Resets the slide clock. Places finger4View at 2/3 of getScreenWidth() and arrowForwardView
	 * centred horizontally, both 40 px above the middle of getScreenHeight().
	 */
	public void showArrows() {
		fingerTime = 0.0F;
		float x = GameResources.getScreenWidth() * 0.667F;
		float y = GameResources.getScreenHeight() * 0.5F - 40.0F;
		finger4View.setLayoutParams(new AbsoluteLayout.LayoutParams(
				finger4View.getWidth(), finger4View.getHeight(), (int) x, (int) y));
		finger4View.setVisibility(View.VISIBLE);
		// The arrow is centred: with an 800 px wide screen and a 100 px wide arrow, x = 350.
		x = (GameResources.getScreenWidth() - arrowForwardView.getWidth()) * 0.5F;
		y = (GameResources.getScreenHeight() - arrowForwardView.getHeight()) * 0.5F - 40.0F;
		arrowForwardView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				arrowForwardView.getWidth(), arrowForwardView.getHeight(), (int) x, (int) y));
		arrowForwardView.setVisibility(View.VISIBLE);
	}
	
	public void hideHpHint() {
		hpHintView.setVisibility(View.INVISIBLE);
	}
	
	public void resetGuideTimer() {
		guideTimer = 0.0F;
	}
	
	/**
	 * Restarts the shrink in updatePulse and makes the alpha pulse begin by rising.
	 */
	public void showHpHint() {
		pulseDirection = 1;
		pulseDone = false;
		hpHintView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Requires createGuideViews to have run, since effectSprite and glowSprite are used without
	 * null checks; guideActive lets draw and updateGuideAnimation use them.
	 */
	public void startGuideEffects() {
		guideActive = true;
		effectSprite.play();
		glowSprite.play();
		setGuideVisible(true);
	}
	
	public void stopGuideEffects() {
		guideActive = false;
		effectSprite.stop();
		glowSprite.stop();
		setGuideVisible(false);
	}
	
	public void hideArrows() {
		finger4View.setVisibility(View.INVISIBLE);
		arrowForwardView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The victory sprites stay stopped while the guide runs.
	 */
	public void startCloudSprites() {
		if (!GuideManager.getInstance().isRunning()) {
			if (lightSprite != null) {
				lightSprite.play();
			}
			if (cloudSprite != null) {
				cloudSprite.play();
			}
		}
	}
	
	/**
	 * Plays the defeat sprites; onEnter waits for frontSprite to stop before showing the challenge
	 * failure popup.
	 */
	public void startFogSprites() {
		if (fogSprite != null) {
			fogSprite.play();
		}
		if (frontSprite != null) {
			frontSprite.play();
		}
	}
	
	/**
	 * A won challenge: the victory sprites play and the rank view is built.
	 */
	public void startEffectSprites() {
		startCloudSprites();
		showChallengeRank();
	}
	
	public void onHelpViewAdded() {
		needsRedraw = true;
	}
	
	/**
	 * Plays the level-up sprites together with the light sprite.
	 */
	public void startBackSprites() {
		if (lightSprite != null) {
			lightSprite.play();
		}
		if (backSprite != null) {
			backSprite.play();
		}
	}
	
	public void stopAllSprites() {
		if (cloudSprite != null) {
			cloudSprite.stop();
		}
		if (lightSprite != null) {
			lightSprite.stop();
		}
		if (frontSprite != null) {
			frontSprite.stop();
		}
		if (fogSprite != null) {
			fogSprite.stop();
		}
		if (backSprite != null) {
			backSprite.stop();
		}
	}
	
	/**
	 * Stops counting while the wave is cleared or the world is paused.
	 */
	public void updateChallengeTimer() {
		if (World.getInstance().waveCleared) {
			return;
		}
		if (World.getInstance().isPaused()) {
			return;
		}
		float deltaTime = MainController.deltaTime;
		float prevTime = challengeTimeLeft;
		challengeTimeLeft -= deltaTime;
		if (challengeTimeLeft <= 0.0F) {
			// When time runs out the label is not rewritten; onEnter sees isReady and stops
			// calling this method.
			World.getInstance().isReady = true;
			World.getInstance().upgradeRequested = true;
		} else if (Math.abs((int) challengeTimeLeft - (int) prevTime) >= 1) {
			challengeTimerLabel.setText(GameResources
					.formatTime((int) challengeTimeLeft));
		}
	}
	
	/**
	 * Pauses the world in the rank state and records completion before computing the rank from the
	 * remaining time. The view is only built here; onEnter adds it on its next call. The index
	 * shown is 1-based.
	 */
	public void showChallengeRank() {
		ChallengeManager challengeManager = ChallengeManager.getInstance();
		World.getInstance().setPauseState(PauseState.PAUSE_STATE_CHALLENGE_RANK);
		challengeManager.completeChallenge();
		float challengeRank = challengeManager.computeRank(challengeTimeLeft);
		int currentIndex = challengeManager.currentIndex;
		challengeRankView = new LevelResultView(MainController.context);
		challengeRankView.init(null, currentIndex + 1, challengeTimeLeft, 
				challengeRank, this);
		challengeRankAdded = true;
	}
	
	/**
	 * Copies hudBar through its drawing cache into a GL texture, releasing any previous texture
	 * first. If the cache is null or the conversion yields null, it sets GameStage.state to 2 and
	 * returns early; on a null cache the drawing cache stays enabled.
	 */
	public void captureStatusView() {
		if (hudBar != null) {
			hudBar.setDrawingCacheEnabled(true);
			Bitmap bitmap = hudBar.getDrawingCache();		
			if (bitmap == null) {
				GameStage.state = 2;
				return;
			}
			if (statusTexture != null) {
				statusTexture.release();
			}
			statusTexture = Texture2D.fromBitmap(bitmap);
			hudBar.setDrawingCacheEnabled(false);		
			if (statusTexture == null) {
				GameStage.state = 2;
				return;
			}
		}
	}		
	
	/**
	 * Stops the five shared sprites and frees the bitmaps and GL texture this view holds; hudBar
	 * gets its own onInit.
	 */
	@Override
	public void onInit() {
		if (backSprite != null) {
			backSprite.stop();
		}
		if (cloudSprite != null) {
			cloudSprite.stop();
		}
		if (lightSprite != null) {
			lightSprite.stop();
		}
		if (frontSprite != null) {
			frontSprite.stop();
		}
		if (fogSprite != null) {
			fogSprite.stop();
		}
		if (effectSprite != null) {
		}
		if (glowSprite != null) {
		}
		if (hudBar != null) {
			hudBar.onInit();
		}
		if (expBarBitmap != null) {
			expBarBitmap.recycle();
		}
		if (bossHpBitmap != null) {
			bossHpBitmap.recycle();
		}
		if (statusTexture != null) {
			statusTexture.release();
		}
	}
	
	/**
	 * Writes the static viewport with no clamping; clampViewport is not called.
	 */
	public void setViewportX(float f) {
		viewport.x = f;
	}
	
	@Override
	public void onResult(int i, MessageDialog dialog) {
		SoundManager.getInstance().playSoundById(1001);
		int id = dialog.getId();
		if (id == 0) {
	        if (i == 0) {
	            removeView(dialog);
	        } else if (i == 1) {
	            removeView(dialog);
	            stopAllSprites();
	            World.getInstance().clearPause();
	            if (World.getInstance().challengeMode) {
	                World.getInstance().challengeMode = false;
	                stage.stage = StageType.STAGE_CHALLENGE;
	            } else {
	                stage.stage = StageType.STAGE_SUB_WORLD_MAP;
	            }
	        }
	    }
	}		
			
	public void onTouchStart(MotionEvent event) {
		// A new handler per gesture, so no state carries over from the previous touch.
		GestureHandler gestureHandler = new GestureHandler();
		gestureHandler.updateTouch(event, this);
		this.gestureHandler = gestureHandler;
		startOffsetX = viewport.x;
		startOffsetY = viewport.y;
		startScale = viewport.scale;
		// Zeroing the velocity ends running inertia or a timed scroll on the next draw, since both
		// stop once both components are zero.
		panVelocity = new Vector2(0.0F, 0.0F);
		float f = GameResources.getHalfWidth();
		float f1 = GameResources.getHalfHeight();
		// Example: half width 240, viewport.x 100 and scale 1.5 give an anchor x of (240 + 100) ×
		// 1.5 = 510.
		float f2 = (f + startOffsetX) * startScale;
		float f3 = (f1 + startOffsetY) * startScale;
		pinchAnchor.set(f2, f3);
	}
	
	/**
	 * Revives by upgradePlayer when gold covers getUpgradeCost. Otherwise it unpauses and queues a
	 * tip: the revive purchase text, or a tip with flag false and no text while isUpgrading.
	 * Example: gold 80 against cost 100 queues the tip.
	 */
	public void onPlayerDeath(CharacterModel character) {
		int upgradeCost = World.getInstance().getUpgradeCost();
		// actual gold
		int gold = World.getInstance().gold;
		if (upgradeCost > gold) {
			PauseState gameState = PauseState.PAUSE_STATE_NORMAL;
			World.getInstance().setPauseState(gameState);
			if (World.getInstance().isUpgrading) {
				requestTip(false, (String) null);
			} else {
				String hint = GameResources.getLocalizedString(R.string.REVIVE_IAP_INFO);
				requestTip(true, hint);
			}
		} else {
			World.getInstance().upgradePlayer(character);
		}
	}
	
	/**
	 * Fixed duration of 0.3 s.
	 */
	public void scrollTo(Vector2 targetPos) {
		scrollToPoint(targetPos, 0.3F);
	}
	
	/**
	 * Starts a timed scroll that applyPanLimits() carries out. The target is clamped into the
	 * scroll range after subtracting half of getScreenHeight(); that halving is integer division,
	 * so 321 gives 160.
	 */
	public void scrollToPoint(Vector2 targetPos, float duration) {
		float x = targetPos.x / camera.scale - GameResources.getScreenWidth()
				/ 2;
		x = MathUtil.clampFloat(0.0F, getMaxX(), x);
		float y = targetPos.y / camera.scale - GameResources.getScreenHeight()
				/ 2;
		y = MathUtil.clampFloat(0.0F, getMaxY(), y);
		targetPosition.set(x, y);
		panning = false;
		flinging = true;
		float x2 = camera.scale;
		// Velocity is chosen to cover the distance in the given duration: camera.x 0, target 300,
		// scale 1 and 0.3 s give 1000 px/s. It is measured from camera, the last saved snapshot,
		// not from the live viewport.
		x = (x - camera.x) * x2 / duration;
		float y2 = camera.scale;
		y = (y - camera.y) * y2 / duration;
		panVelocity.set(x, y);
	}
	
	/**
	 * Fades the view in over one second; RemoveViewAnimationListener receives the end with the
	 * view.
	 */
	public void animateViewIn(UIView view) {
		Animation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
		alphaAnimation.setDuration(1000L);
		view.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new RemoveViewAnimationListener(this, view));
	}
	
	/**
	 * Each call builds and adds a new hint view; the field keeps only the newest.
	 */
	public void showMessage(String msg, int duration) {
		messageView = new MonsterHintView(MainController.context);
		messageView.showHint(msg, duration);
		addView(messageView);
	}
	
	@Override
	public void draw(GL10 gl) {
		if (panning) {
			applyInertia();
		} else if (flinging) {
			applyPanLimits();
		}
		World.getInstance().render(gl);
		drawSprites(gl);
		if (statusTexture != null) {
			float x = GameResources.getHalfWidth();
			// 26 px above the bottom is the middle of the 52 px hudBar, so the texture lands where
			// the bar sits.
			int y = GameResources.getScreenHeight() - 26;
			float scaleX = viewport.scale * 1.0F / DeviceInfo.screenScale.x;
			float scaleY = viewport.scale * 1.0F	/ DeviceInfo.screenScale.y;
			Vector2 scale = new Vector2(scaleX, scaleY);
			Vector2 point = new Vector2(x, y);
			point = MapView.toScreenPoint(point, viewport);
			AssetUtil.logVerbose("gameView draw : draw mStatusViewTex point.x = " + point.x
							+ " point.y =" + point.y);
			statusTexture.drawAtSize(gl, point, scale);
			// Set after every draw of the HUD texture, as captureStatusView does on failure.
			GameStage.state = 2;
		}
		if (guideActive) {
			float targetX = GuideManager.getInstance().targetX;
			float targetY = boardHeight;
			Vector2 vec1 = new Vector2(targetX, targetY);
			Vector2 vec2 = Vector2.ONE;
			if (effectSprite != null) {
				effectSprite.setScale(vec2);
				effectSprite.drawAt(gl, vec1);
			}
			if (glowSprite != null) {
				// additive blending for the glow
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
				glowSprite.setScale(vec2);
				glowSprite.drawAt(gl, vec1);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
		if (challengeRankShown && challengeRankView != null) {
			challengeRankView.draw(gl);
		}
	}		
	
	/**
	 * When shown, restarts the finger clock, puts the finger at its start with wrap-content size
	 * (-2) and focuses the world on player1 with 2.0.
	 */
	public void setGuideVisible(boolean visible) {
		if (visible) {
			fingerTime = 0.0F;
			int i = fingerStartX;
			int j = fingerStartY;
			fingerView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					-2, -2, i, j));
			World.getInstance().focusMonster(
					World.getInstance().player1, true, 2.0F);
		}
		if (visible) {
			fingerView.setVisibility(View.VISIBLE);
		} else {
			fingerView.setVisibility(View.INVISIBLE);
		}
	}	
	
	/**
	 * Centres the marker horizontally on the point and sets its top 40% of its height above it: a
	 * 95×33 marker at (200, 100) gets left 152 and top 86.
	 */
	public void setHelpPosition(boolean visible, Vector2 vec2) {
		if (helpSelectView != null) {
			int i = helpSelectView.getWidth();
			int j = helpSelectView.getHeight();
			double k = vec2.x - i * 0.5F;
			double m = vec2.y - j * 0.4F;
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					i, j, (int) k, (int) m);
			helpSelectView.setLayoutParams(layoutParams);
			if (visible) {
				helpSelectView.setVisibility(View.VISIBLE);
			} else {
				helpSelectView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Only records the request; the popup appears on onEnter's next call.
	 */
	public void requestTip(boolean flag, String tip) {
		pendingTip = true;
		tipFlag = flag;
		tipText = tip;
	}
	
	/**
	 * Tests every monster with a box grown by 10 px on each side, keeping those on side 0 that are
	 * alive and not hidden; while the guide runs only kind 1 counts. Later matches replace earlier
	 * ones, so the last match in map order wins; returns null when none match.
	 */
	public CharacterModel findMonsterAt(Vector2 vec2) {
		CharacterModel characterModel = null;
		Iterator<CharacterModel> iterator = World.getInstance().getMonsters()
				.values().iterator();
		while (iterator.hasNext()) {
			CharacterModel character1 = iterator.next();
			if (character1 != null && character1.sprite != null) {
				com.lantenor.game.Rect rect = character1.sprite.boundingBox;
				// hit test with a 10px tolerance
				boolean flag = vec2.x < rect.left - 10.0F
						|| vec2.y < rect.top - 10.0F
						|| vec2.x > rect.right + 10.0F
						|| vec2.y > rect.bottom + 10.0F;
				if (!flag && character1.side == 0 && !(character1.isDead())
						&& !character1.hidden) {
					if (!GuideManager.getInstance().isRunning()
							|| character1.kind == 1) {
						characterModel = character1;
					}
				}
			}
		}
		return characterModel;
	}		
	
	/**
	 * Called from the constructor. Widgets are added in drawing order, and panVelocity,
	 * targetPosition, pinchAnchor and the static viewport are created here, so the gesture and
	 * scroll methods need this to have run first.
	 */
	public void initViews() {
		hudBar = new BattleHudView(MainController.context);
		hudBar.controller = this;
		hudBar.buildHud();
		// The bar is 52 px tall and sits flush with the bottom of getScreenHeight().
		addView(hudBar, new AbsoluteLayout.LayoutParams(GameResources.getScreenWidth(), 52, 0,
				GameResources.getScreenHeight() - 52));
		gestureHandler = null;
		WidgetFactory.addImageViewFromPath(this, "UI/SD/icon_gold.png", new Vector2(0.0F, 0.0F), false);
		Rect goldRect = new Rect(25.0F, 0.0F, 300.0F, 20.0F);
		// Seeds lastScore so refreshScore leaves the label alone until gold changes.
		lastScore = World.getInstance().gold;
		String goldText = String.format("%d", Integer.valueOf(lastScore));
		int textColor = Color.argb(255, 255, 250, 243);
		int outColor = Color.argb(255, 64, 38, 13);
		scoreLabel = WidgetFactory.addOutlineLabel(this, goldText, Paint.Align.LEFT, goldRect, 16, 6.0F,
				textColor, outColor, "font/MAFT____.TTF");
		scoreLabel.align = Paint.Align.LEFT;
		ChapterProgress chapterProgress = ChapterProgress.getInstance();
		// The guide label takes priority over the challenge label; otherwise the chapter range
		// text is used.
		String title = GuideManager.getInstance().isRunning()
				? GameResources.getLocalizedString(R.string.GUIDE_LABEL)
				: World.getInstance().challengeMode
						? GameResources.getLocalizedString(R.string.CHALLENGE_CHAPTER_LABEL)
						: chapterProgress.getRangeText();
		// A right-aligned 100 px box whose right edge is 5 px inside the screen.
		Rect titleRect = new Rect(GameResources.getScreenWidth() - 100.0F - 5.0F, 0.0F, 100.0F, 20.0F);
		WidgetFactory.addOutlineLabel(this, title, Paint.Align.RIGHT, titleRect, 16, 3.0F,
				Color.rgb(255, 250, 242), Color.rgb(64, 38, 13), "font/MAFT____.TTF");
		int expBarY = (int) (265.0F * DeviceInfo.screenScale.y);
		WidgetFactory.addImageViewFromPath(this, "UI/SD/bar_exp_1.png", new Vector2(2.0F, expBarY), false);
		expBarBitmap = AssetUtil.loadBitmap("UI/SD/bar_exp_2.png");
		expBarView = new ImageView(MainController.context);
		expBarView.setImageBitmap(expBarBitmap);
		expBarView.setScaleType(ImageView.ScaleType.FIT_START);
		// 332×10 at x = 1; refreshExpBar crops to the same 332 px width.
		addView(expBarView, new AbsoluteLayout.LayoutParams(332, 10, 0 + 1, expBarY));
		int expTextColor = Color.argb(255, 252, 252, 252);
		int expOutColor = Color.argb(255, 44, 24, 0);
		Rect expRect = new Rect(5.0F, expBarY - 10, 200.0F, 15.0F);
		// refreshExpBar replaces this text on its first call because of the -100 values set below.
		String expText = World.getInstance().level == 60 ? "EXP max/max"
				: String.format("Lv.%d EXP %d/%d", Integer.valueOf(World.getInstance().level),
						Integer.valueOf(World.getInstance().second),
						Integer.valueOf(ExpTable.getInstance().getExpForLevel(World.getInstance().level + 1)));
		int labelX = (int) expRect.position.x;
		int labelY = (int) expRect.position.y;
		int labelWidth = (int) expRect.size.width;
		int labelHeight = (int) expRect.size.height;
		expLabel = new TextLabel(MainController.context, labelX, labelY, labelWidth, labelHeight, expText,
				Paint.Align.LEFT, 12 + 3, expTextColor, expOutColor, 1.0F, "font/MAFT____.TTF");
		addView(expLabel, new AbsoluteLayout.LayoutParams(labelWidth, labelHeight, labelX, labelY));
		flinging = false;
		panVelocity = new Vector2();
		targetPosition = new Vector2();
		pinchAnchor = new Vector2();
		viewport = new Transform();
		// force the first refresh of the exp bar
		lastExp = -100;
		lastLevel = -100;
		// Same condition onEnter uses before calling updateBossHp.
		if (!World.getInstance().challengeMode && ChapterManager.getInstance().isLastStage()
				&& ChapterManager.getInstance().isBossChapter()) {
			createBossFace();
			createBossHpBar();
		}
		backSprite = EffectPresets.getInstance().levelUp;
		cloudSprite = EffectPresets.getInstance().victory;
		lightSprite = EffectPresets.getInstance().victoryLight;
		frontSprite = EffectPresets.getInstance().defeat;
		fogSprite = EffectPresets.getInstance().defeatBackground;
		RecordSlot slot = GameRecordMgr.getInstance().currentRecord();
		// The help marker is made only when the current record is at progress step 0.
		if (slot != null && slot.progress.step == 0) {
			createHelpSelect();
		}
		// Guide views are nulled before createGuideViews, so outside the guide they stay null and
		// the null checks in the pulse methods skip them.
		selectedView = null;
		arrowView = null;
		fingerView = null;
		effectSprite = null;
		glowSprite = null;
		if (GuideManager.getInstance().isRunning()) {
			createGuideViews();
		}
		if (World.getInstance().challengeMode) {
			createChallengeTitle();
		}
		messageView = null;
		// Built once and reused; showPopup adds it only while its screen field is null.
		tipPopup = new ShopView3(MainController.context);
	}
	
	/**
	 * The time limit and countdown come from the challenge at index currentIndex. The label is
	 * centred on getHalfWidth(), which is why half its width is subtracted.
	 */
	private void createChallengeTitle() {
		ChallengeManager challengeManager = ChallengeManager.getInstance();
		int stageIndex = challengeManager.currentIndex;
		int timeLimit = challengeManager.getChallenge(stageIndex).timeLimit;
		challengeTimeLeft = timeLimit;
		String text = GameResources.formatTime(timeLimit);
		float elementWidth = 120.0F * DeviceInfo.screenScale.x;
		// Example: half width 240 and a 120 px label give x = 180.
		float elementX = GameResources.getHalfWidth() - 0.5F * elementWidth;
		float height = 30.0F * DeviceInfo.screenScale.y;
		float textSize = 14.0F * DeviceInfo.screenScale.x;
		int textColor = Color.argb(255, 255, 250, 243);
		int outColor = Color.argb(255, 64, 38, 13);
		challengeTimerLabel = WidgetFactory.addOutlineLabel(this, text,
				Paint.Align.CENTER, new Rect(elementX, 5.0F, elementWidth, height), textSize,
				2, textColor, outColor, "font/MAFT____.TTF");
	}		
	
	/**
	 * Builds the portrait once, from the chapter index, 85 scaled px from the left and 20 from the
	 * top.
	 */
	private void createBossFace() {
		String bossImageName = String.format("boss/bossface%d.png",
				ChapterProgress.getInstance().chapterIndex);
		if (bossFaceView == null) {
			float size = 85.0F * DeviceInfo.screenScale.x;
			float y = 20.0F * DeviceInfo.screenScale.y;
			bossFaceView = WidgetFactory.addImageViewFromPath(this,
					bossImageName, new Vector2(size, y), false);
		}
	}
	
	/**
	 * The bar starts 30 scaled px right of half getScreenWidth(). bossHpFullWidth keeps the
	 * uncropped width that updateBossHp() scales from.
	 */
	private void createBossHpBar() {
		float x = DeviceInfo.screenScale.x * 30.0F + GameResources.getScreenWidth() * 0.5F;
		float y = DeviceInfo.screenScale.y * 30.0F;
		bossHpBarView = WidgetFactory.addImageViewFromPath(this,
				"boss/boss_hpbar.png", new Vector2(x, y), true);
		bossHpBitmap = AssetUtil.loadBitmap("boss/boss_hp.png");
		int width = bossHpBitmap.getWidth();
		bossHpFullWidth = width;
		bossHpView = WidgetFactory.addImageView(this, bossHpBitmap,
				new Vector2(x, y), true);
		bossHpView.setScaleType(ImageView.ScaleType.FIT_START);
		// Crops the bar at once to the boss's current HP.
		updateBossHp();
	}
	
	private void createHelpSelect() {
		Bitmap bitmap = AssetUtil.loadBitmap("other/help_select.png");
		// Scaled to 95×33.
		Bitmap scaledBitmap = AssetUtil.scaleBitmapTo(bitmap, 95, 33);
		helpSelectView = WidgetFactory.addImageView(this, scaledBitmap,
				new Vector2(0.0F, 0.0F), false);
		needsRedraw = true;
		helpSelectView.setVisibility(View.INVISIBLE);
	}
	
	private void hideBossHud() {
		if (bossHpView != null) {
			bossHpView.setVisibility(View.INVISIBLE);
		}
		if (bossHpBarView != null) {
			bossHpBarView.setVisibility(View.INVISIBLE);
		}
		if (bossFaceView != null) {
			bossFaceView.setVisibility(View.INVISIBLE);
		}
	}		
	
	private void pulseHpHint() {
		// Steps alpha by 10 per call and reverses at 255 and at 0 or below.
		if (hpHintAlpha >= 255) {
			pulseDirection = -1;
		} else if (hpHintAlpha <= 0) {
			pulseDirection = 1;
		}
		int alpha = hpHintAlpha;
		hpHintAlpha = alpha + 10 * pulseDirection;
		hpHintView.setAlpha(hpHintAlpha);
	}
	
	/**
	 * From 1.2 it takes 10 calls to reach 0.70 and stop; from 1.0 it takes 6.
	 */
	private void updatePulse() {
		if (!pulseDone) {
			pulseScale = -0.05F + pulseScale;
			if (pulseScale <= 0.73F) {
				pulseDone = true;
			}
		}
	}		
	
	/**
	 * Registers this view as GuideManager.hud, which onEnter uses to call setGuideVisible, and
	 * builds every guide widget hidden.
	 */
	private void createGuideViews() {
		GuideManager.getInstance().hud = this;
		GuideManager.getInstance().loadRangeImages();
		GuideManager.getInstance().createHiddenTipView();
		Bitmap bitmap = AssetUtil.loadBitmap("UI/SD/selected.png");
		int height = bitmap.getHeight();
		float f = GameResources.getScreenHeight() - height;
		selectedView = WidgetFactory.addImageView(this, bitmap, new Vector2(
				0.0F, f), false);
		needsRedraw = true;
		pulseScale = 1.2F;
		selectedView.setVisibility(View.INVISIBLE);
		float x = 5.0F * DeviceInfo.screenScale.x;
		float y = (float) (240.0F * DeviceInfo.screenScale.y);
		arrowX = x;
		arrowY = y;
		String arrowImageName = "other/help_arrow.png";
		arrowView = WidgetFactory.addImageViewFromPath(this, arrowImageName,
				new Vector2(x, y), false);
		arrowView.setVisibility(View.INVISIBLE);
		bitmap = AssetUtil.loadBitmap("other/hint-hp.png");
		// Only the width is scaled, to 86 px; the height stays.
		Bitmap scaledBitmap = AssetUtil.scaleBitmap(bitmap,
				86.0F / bitmap.getWidth(), 1.0F);
		y = 291.0F * DeviceInfo.screenScale.y;
		hpHintView = WidgetFactory.addImageView(this, scaledBitmap, new Vector2(
				97.0F, y), true);
		hpHintView.setVisibility(View.INVISIBLE);
		guideTimer = 0.0F;
		guideActive = false;
		x = 95.0F * DeviceInfo.screenScale.x;
		y = 215.0F * DeviceInfo.screenScale.y;
		String fingerImageName = "other/finger.png";
		fingerView = WidgetFactory.addImageViewFromPath(this, fingerImageName,
				new Vector2(x, y), false);
		fingerView.setVisibility(View.INVISIBLE);
		String arrowForwardImageName = "other/arrow_forward.png";
		arrowForwardView = WidgetFactory.addImageViewFromPath(this,
				arrowForwardImageName, new Vector2(0.0F, 0.0F), false);
		arrowForwardView.setFocusable(false);
		arrowForwardView.setVisibility(View.INVISIBLE);
		String finger4ImageName = "other/finger4.png";
		finger4View = WidgetFactory.addImageViewFromPath(this,
				finger4ImageName, new Vector2(0.0F, 0.0F), false);
		finger4View.setFocusable(false);
		finger4View.setVisibility(View.INVISIBLE);
		EffectPresets effectPresets = EffectPresets.getInstance();
		// These two sprites exist only along this path; startGuideEffects relies on them.
		effectSprite = effectPresets.createHelpArrowBounce();
		glowSprite = effectPresets.createTeleporterPulse();
	}
	
	/**
	 * Advances the guide sprites and, while the finger is visible, moves it along a parabola.
	 */
	public void updateGuideAnimation(float deltaTime) {
		if (guideActive) {
			if (effectSprite != null) {
				effectSprite.update(deltaTime);
			}
			if (glowSprite != null) {
				glowSprite.update(deltaTime);
			}
			if (fingerView.getVisibility() != View.INVISIBLE) {
				float speedX = 120.0F * DeviceInfo.screenScale.x;
				float speedY = -200.0F * DeviceInfo.screenScale.y;
				fingerTime += deltaTime;
				int startX = fingerStartX;
				int startY = fingerStartY;
				// the finger flies along a parabola and stops where it started
				float x = speedX * fingerTime + startX;
				// With screen scale 1 the offset is -200t + 90t²: highest at t ≈ 1.11 s, 111 px
				// up, and back at the start when t ≈ 2.22 s, about 267 px to the right. fingerTime
				// is advanced before use, so the first call gives y above the start and the finger
				// is not hidden at once.
				float y = speedY * fingerTime + startY + 180 * 0.5F * fingerTime * fingerTime;
				float groundY = startY;
				if (y >= startY) {
					y = startY;
				}
				fingerView.setLayoutParams(new AbsoluteLayout.LayoutParams(
						fingerView.getWidth(), fingerView.getHeight(), (int) x, (int) y));
				// Landing hides the finger; setGuideVisible(true) has to run before it shows
				// again.
				if (y == groundY) {
					fingerView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Gestures are ignored once exitReached is set. A pan moves only x, relative to the start
	 * offset; a pinch applies only when isNotAtStep19.
	 */
	public void handleGesture(MotionEvent event) {
		if (gestureHandler != null && !World.getInstance().exitReached) {
			GestureType type = gestureHandler.detectGesture(event, this);
			if (type == GestureType.GESTURE_TYPE_PAN) {
				Vector2 offset = gestureHandler.getPanDelta();
				viewport.x = startOffsetX - offset.x / viewport.scale;
				clampViewport();
			} else if (type == GestureType.GESTURE_TYPE_PINCH
					&& GuideManager.getInstance().isNotAtStep19()) {
				float pinchScale = gestureHandler.getPinchScale();
				// Spreading fingers makes getPinchScale larger and viewport.scale smaller; the
				// result is clamped to 1 to tileMap.zoom.
				viewport.scale = startScale / pinchScale;
				float maxZoom = World.getInstance().tileMap.zoom;
				if (viewport.scale < 1.0F) {
					viewport.scale = 1.0F;
				} else if (viewport.scale > maxZoom) {
					viewport.scale = maxZoom;
				}
				float width = GameResources.getHalfWidth();
				// Keeps the screen centre on the anchor: anchor 510 at scale 2 gives x = 255 - 240
				// = 15. y is pinned to getMaxY, the bottom of the range.
				viewport.x = pinchAnchor.x / viewport.scale - width;
				viewport.y = getMaxY();
				clampViewport();
			}
		}
	}
	
	public void focusOnCharacter(CharacterModel character) {
		if (character != null) {
			scrollTo(character.position);
		}
	}
	
	/**
	 * Same slide to the parent's origin as startGuideFrameAnimation, for any view;
	 * ViewResetListener receives the view when it ends.
	 */
	public void slideViewOut(UIView view) {
		float x = view.getLeft();
		float y = view.getTop();
		AssetUtil.logVerbose("GameView startFrameAnimationForGuide : x =" + x
				+ "  y = " + y);
		Animation animation = new TranslateAnimation(0.0F, -x, 0.0F, -y);
		animation.setDuration(1000L);
		view.startAnimation(animation);
		animation.setAnimationListener(new ViewResetListener(this, view));
	}
	
	/**
	 * Each playing sprite is drawn at the screen centre shifted by camera and scaled by
	 * camera.scale, in order light, back, cloud, fog, front (later ones on top). Scale is put back
	 * to 1 afterwards because the sprites are shared.
	 */
	public void drawSprites(GL10 gl) {
		Animation2 sprite = lightSprite;
		if (sprite != null && sprite.isPlaying()) {
			Vector2 position = new Vector2((GameResources.getHalfWidth() + camera.x) * camera.scale,
					(GameResources.getHalfHeight() + camera.y) * camera.scale);
			sprite.setScale(new Vector2(camera.scale, camera.scale));
			sprite.drawAt(gl, position);
			sprite.setScale(new Vector2(1.0F, 1.0F));
		}
		Animation2 sprite1 = backSprite;
		if (sprite1 != null && sprite1.isPlaying()) {
			Vector2 position = new Vector2((GameResources.getHalfWidth() + camera.x) * camera.scale,
					(GameResources.getHalfHeight() + camera.y) * camera.scale);
			sprite1.setScale(new Vector2(camera.scale, camera.scale));
			sprite1.drawAt(gl, position);
			sprite1.setScale(new Vector2(1.0F, 1.0F));
		}
		Animation2 sprite2 = cloudSprite;
		if (sprite2 != null && sprite2.isPlaying()) {
			Vector2 position = new Vector2((GameResources.getHalfWidth() + camera.x) * camera.scale,
					(GameResources.getHalfHeight() + camera.y) * camera.scale);
			sprite2.setScale(new Vector2(camera.scale, camera.scale));
			sprite2.drawAt(gl, position);
			sprite2.setScale(new Vector2(1.0F, 1.0F));
		}
		Animation2 sprite3 = fogSprite;
		if (sprite3 != null && sprite3.isPlaying()) {
			Vector2 position = new Vector2((GameResources.getHalfWidth() + camera.x) * camera.scale,
					(GameResources.getHalfHeight() + camera.y) * camera.scale);
			sprite3.setScale(new Vector2(camera.scale, camera.scale));
			sprite3.drawAt(gl, position);
			sprite3.setScale(new Vector2(1.0F, 1.0F));
		}
		Animation2 sprite4 = frontSprite;
		if (sprite4 != null && sprite4.isPlaying()) {
			Vector2 position = new Vector2((GameResources.getHalfWidth() + camera.x) * camera.scale,
					(GameResources.getHalfHeight() + camera.y) * camera.scale);
			sprite4.setScale(new Vector2(camera.scale, camera.scale));
			sprite4.drawAt(gl, position);
			sprite4.setScale(new Vector2(1.0F, 1.0F));
		}
	}
	
	/**
	 * Selector and arrow show or hide together according to helpShown; requires the guide views to
	 * exist.
	 */
	public void setSelectorVisible(boolean visible) {
		pulseScale = 1.0F;
		if (helpShown) {
			selectedView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
		} else {
			selectedView.setVisibility(View.INVISIBLE);
			arrowView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Loads IAP products first if IapManager is not initialized. While the popup is already
	 * attached (screen set), further calls do nothing.
	 */
	public void showPopup(boolean flag, String text) {
		if (!IapManager.getInstance().initialized) {
			IapManager.getInstance().loadProducts();
		}
		ArrayList products = IapManager.getInstance().products;
		if (tipPopup.screen == null) {
			tipPopup.show(products, flag, text);
			tipPopup.screen = this;
			addView(tipPopup);
		}
	}
	
	/**
	 * Passes its argument to update() on the five shared sprites, the call updateGuideAnimation
	 * makes with a frame time.
	 */
	public void setSpriteScale(float scale) {
		if (backSprite != null) {
			backSprite.update(scale);
		}
		if (cloudSprite != null) {
			cloudSprite.update(scale);
		}
		if (lightSprite != null) {
			lightSprite.update(scale);
		}
		if (frontSprite != null) {
			frontSprite.update(scale);
		}
		if (fogSprite != null) {
			fogSprite.update(scale);
		}
	}
	
	/**
	 * Only a pan leaves inertia: x velocity keeps 40% (1000 becomes 400 px/s) and y is zeroed,
	 * matching a pan that moves only x. The handler is dropped so later moves are ignored until
	 * the next start.
	 */
	public void onTouchEnd(MotionEvent event) {
		if (gestureHandler != null) {
			GestureType type = gestureHandler.gestureType;
			if (type == GestureType.GESTURE_TYPE_PAN) {
				panVelocity = gestureHandler.getPanVelocity();
				panVelocity.set(panVelocity.x * 0.4F, 0.0F);
				panning = true;
			}
			gestureHandler = null;
		}
	}
	
	/**
	 * Rebuilds selector and arrow in another layout: a 93×31 marker 50 px from the left reaching 3
	 * px past the bottom, and the arrow at 76 scaled px.
	 */
	public void refreshSelector(boolean flag) {
		removeView(selectedView);
		removeView(arrowView);
		Bitmap bitmap = AssetUtil.scaleBitmapTo(
				AssetUtil.loadBitmap("other/help_select.png"), 93, 31);
		int height = bitmap.getHeight();
		float f = GameResources.getScreenHeight() - height + 3;
		selectedView = WidgetFactory.addImageView(this, bitmap, new Vector2(
				50.0F, f), false);
		needsRedraw = true;
		selectedView.setVisibility(View.INVISIBLE);
		bitmap = AssetUtil.loadBitmap("other/help_arrow.png");
		float x = 76.0F * DeviceInfo.screenScale.x;
		float y = (float) (240.0F * DeviceInfo.screenScale.y);
		arrowX = x;
		arrowY = y;
		arrowView = WidgetFactory.addImageView(this, bitmap, new Vector2(x, y),
				false);
		if (flag) {
			selectedView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
			return;
		} else {
			selectedView.setVisibility(View.INVISIBLE);
			arrowView.setVisibility(View.INVISIBLE);
		}
	}		
	
	/**
	 * Shows guideInfoView centred on (getHalfWidth(), getHalfHeight()), resets the guide timer
	 * and sets its background alpha to 0.
	 */
	public void setGuideText(boolean visible, String message) {
		if (visible) {
			guideInfoView.setVisibility(View.VISIBLE);
		} else {
			guideInfoView.setVisibility(View.INVISIBLE);
		}
		if (guideInfoView != null) {
			if (guideInfoView.background != null) {
				guideInfoView.background.setAlpha(0);
			}
			if (visible) {
				resetGuideTimer();
				guideInfoView.setText(message);
				float width = guideInfoView.width;
				float height = guideInfoView.height;
				AssetUtil.logVerbose("GameView showGuideInfo: mCurrentGuideInfoView w = "
						+ width + " h = " + height);
				// Example: a 300 px wide panel with half width 240 gets x = 90.
				float x = GameResources.getHalfWidth() - width * 0.5F;
				float y = GameResources.getHalfHeight() - height * 0.5F;
				Vector2 location = new Vector2(x, y);
				guideInfoView.setPosition(location);
			}
		}
	}
	
	/**
	 * Moves the viewport against the velocity, the opposite sign to applyPanLimits, and shrinks
	 * the velocity by 2% per call, so 400 becomes 392 and then about 384.2. Reaching an edge
	 * clamps the viewport and zeroes that axis; panning ends only when both components are exactly
	 * zero.
	 */
	public void applyInertia() {
		float deltaTime = MainController.deltaTime;
		panVelocity.x *= 0.98F;
		panVelocity.y *= 0.98F;
		float f3 = viewport.x - panVelocity.x * deltaTime / viewport.scale;
		viewport.x = f3;
		f3 = viewport.y - deltaTime * panVelocity.y / viewport.scale;
		viewport.y = f3;
		float f1 = getMaxX();
		if (viewport.x < 0.0F) {
			viewport.x = 0.0F;
			panVelocity.x = 0.0F;
		} else if (viewport.x > f1) {
			viewport.x = f1;
			panVelocity.x = 0.0F;
		}
		f1 = getMaxY();
		if (viewport.y < 0.0F) {
			viewport.y = 0.0F;
			panVelocity.y = 0.0F;
		} else if (viewport.y > f1) {
			viewport.y = f1;
			panVelocity.y = 0.0F;
		}
		if (panVelocity.x == 0.0F && panVelocity.y == 0.0F) {
			panning = false;
		}
	}
	
	public void onTouchDown(MotionEvent event) {
		TouchManager.getInstance().onTouchDown(event, this);
	}
	
	public void setStatusBarVisible(boolean isVisible) {
		if (hudBar != null) {
			hudBar.setPlayer2SlotsVisible(isVisible);
		}		
	}	
	
	/**
	 * Moves along the velocity, clamps into the scroll range, and on each axis snaps to
	 * targetPosition once it is reached or passed, zeroing that axis. Example: 1000 px/s at scale
	 * 1 with 0.016 s frames moves 16 px per call until x reaches 300.
	 */
	public void applyPanLimits() {
		float deltaTime = MainController.deltaTime;
		float f3 = viewport.x + panVelocity.x * deltaTime / viewport.scale;
		viewport.x = f3;
		f3 = viewport.y + deltaTime * panVelocity.y / viewport.scale;
		viewport.y = f3;
		float f1 = getMaxX();
		if (viewport.x < 0.0F) {
			viewport.x = 0.0F;
			panVelocity.x = 0.0F;
		} else if (viewport.x > f1) {
			viewport.x = f1;
			panVelocity.x = 0.0F;
		}
		f1 = getMaxY();
		if (viewport.y < 0.0F) {
			viewport.y = 0.0F;
			panVelocity.y = 0.0F;
		} else if (viewport.y > f1) {
			viewport.y = f1;
			panVelocity.y = 0.0F;
		}
		if (panVelocity.x > 0.0F && viewport.x >= targetPosition.x) {
			panVelocity.x = 0.0F;
			viewport.x = targetPosition.x;
		}
		if (panVelocity.x < 0.0F && viewport.x <= targetPosition.x) {
			panVelocity.x = 0.0F;
			viewport.x = targetPosition.x;
		}
		if (panVelocity.y > 0.0F && viewport.y >= targetPosition.y) {
			panVelocity.y = 0.0F;
			viewport.y = targetPosition.y;
		}
		if (panVelocity.y < 0.0F && viewport.y <= targetPosition.y) {
			panVelocity.y = 0.0F;
			viewport.y = targetPosition.y;
		}
		if (panVelocity.x == 0.0F && panVelocity.y == 0.0F) {
			flinging = false;
		}
	}		
	
	public void onTouchMove(MotionEvent event) {
		if (TouchManager.getInstance().hasPointers()) {
			TouchManager.getInstance().onTouchMove(event, this);
		}		
	}		
	
	public void setStatusBarEnabled(boolean enabled) {
		if (hudBar != null) {
			hudBar.setPlayer3SlotsVisible(enabled);
		}
	}
	
	/**
	 * Clamps the viewport to 0 through getMaxX and getMaxY; the lower bound is checked first.
	 */
	public void clampViewport() {
		float f1 = getMaxX();
		if (viewport.x < 0.0F) {
			viewport.x = 0.0F;
		} else if (viewport.x > f1) {
			viewport.x = f1;
		}
		f1 = getMaxY();
		if (viewport.y < 0.0F) {
			viewport.y = 0.0F;
		} else if (viewport.y > f1) {
			viewport.y = f1;
		}
	}		
	
	public void onTouchUp(MotionEvent event) {
		if (TouchManager.getInstance().hasPointers()) {
			TouchManager.getInstance().onTouchUp(event);
		}
	}		
	
	/**
	 * Order matters here: gold and level are compared with lastScore and lastLevel before
	 * refreshScore and refreshExpBar update them, so hudBar sees a change in the same call.
	 */
	@Override
	public void onEnter() {
		if (!World.getInstance().challengeMode
				&& ChapterManager.getInstance().isLastStage()
				&& ChapterManager.getInstance().isBossChapter()) {
			updateBossHp();
		}
		if (pendingRefresh) {
			captureStatusView();
			pendingRefresh = false;
		}
		if (challengeRankAdded) {
			challengeRankAdded = false;
			AssetUtil.logVerbose("GameView refreshView: add mChallengeRankView");
			addView(challengeRankView);
			challengeRankShown = true;
		}
		int gold = World.getInstance().gold;
		int level = World.getInstance().level;
		if (hudBar != null) {
			hudBar.onEnter();
			if (lastScore != gold) {
				hudBar.updateGoldText();
			} else if (level != lastLevel) {
				hudBar.updateGoldText();
			}
		}
		if (GuideManager.getInstance().isRunning()) {
			// Each guide web view is removed once, and its flag is cleared; after the tip, the
			// hidden tip view replaces guideInfoView.
			if (GuideManager.getInstance().introShown) {
				GuideManager.getInstance().guideWebView2.clearAnimation();
				removeView(GuideManager.getInstance().guideWebView2);
				GuideManager.getInstance().introShown = false;
			}
			if (GuideManager.getInstance().tipSeen) {
				GuideManager.getInstance().guideWebView3.clearAnimation();
				removeView(GuideManager.getInstance().guideWebView3);
				removeView(guideInfoView);
				addView(GuideManager.getInstance().hiddenTipView);
				GuideManager.getInstance().tipSeen = false;
			}
			// While dragging is expected, every 3 s of GuideManager.guideTimer replays the arrow
			// hint from rest.
			if (GuideManager.getInstance().dragging) {
				updateFingerMotion();
				GuideManager.getInstance().guideTimer += MainController.deltaTime;
				if (GuideManager.getInstance().guideTimer >= 3.0F) {
					GuideManager.getInstance().guideTimer = 0.0F;
					showArrows();
				}
			}
			// While a tap is awaited, the finger hint is shown again every 4 s.
			if (GuideManager.getInstance().waitingForTap) {
				GuideManager.getInstance().guideTimer += MainController.deltaTime;
				if (GuideManager.getInstance().guideTimer >= 4.0F) {
					GuideManager.getInstance().guideTimer = 0.0F;
					GuideManager.getInstance().hud.setGuideVisible(true);
				}
			}
		}
		refreshScore();
		GameStage gameStage = (GameStage) stage;
		gameStage.update();
		refreshExpBar();
		if (World.getInstance().challengeMode) {
			// After time runs out, the failure popup waits until the defeat sprite has stopped;
			// showPopup's screen check keeps it from being added twice.
			if (World.getInstance().isReady) {
				if (!frontSprite.isPlaying()) {
					String fail = GameResources.getLocalizedString(R.string.CHALLENGE_BARRIER_FAIL);
					World.getInstance().setPauseState(PauseState.PAUSE_STATE_NORMAL);
					showPopup(false, fail);
				}
			} else {
				updateChallengeTimer();
			}
		}
		if (GuideManager.getInstance().isRunning()) {
			if (GuideManager.getInstance().stepPassed) {
				GuideManager.getInstance().advanceStep();
				GuideManager.getInstance().stepPassed = false;
			}
			pulseSelector();
			updateHpHintPulse();
			updateGuideAnimation(MainController.deltaTime);
		}
		if (pendingHelpToggle) {
			setSelectorVisible(helpShown);
			pendingHelpToggle = false;
		}
		if (pendingTip) {
			pendingTip = false;
			showPopup(tipFlag, tipText);
		}
		if (pendingGuideInfo) {
			pendingGuideInfo = false;
			addBackWorldMapView();
		}
		if (pendingAddOverlay) {
			pendingAddOverlay = false;
			addView(gameStage.bubble);
		}
		if (pendingRemoveOverlay) {
			pendingRemoveOverlay = false;
			removeView(gameStage.bubble);
			gameStage.bubble = null;
		}
		PauseState gameState = World.getInstance().pauseState;
		// During the guide the exit state is left as is; otherwise the popup is shown and the
		// state goes back to normal.
		if (gameState == PauseState.PAUSE_STATE_EXIT) {
			if (GuideManager.getInstance().isRunning()) {
				return;
			}
			showPopup(true, null);
			World.getInstance().setPauseState(PauseState.PAUSE_STATE_NORMAL);
		}
	}		
	
	@Override
	public void onExit() {
		if (!GuideManager.getInstance().isRunning()) {
			touchState.action = ActionType.ACTION_OPEN_MENU_VIEW;
		}
	}
	
	/**
	 * Horizontal scroll limit: view width over scale, minus getScreenWidth(). Example: 1920 / 1.6
	 * - 480 = 720. Returns -1 while the guide has locked the map or no map size is known.
	 */
	public float getMaxX() {
		float f;
		if (World.getInstance().exitReached) {
			f = -1F;
		} else if (World.getInstance().tileMap == null) {
			f = -1F;
		} else if (World.getInstance().tileMap.viewSize == null) {
			f = -1F;
		} else {
			f = World.getInstance().tileMap.viewSize.width / viewport.scale
					- GameResources.getScreenWidth();
		}
		return f;
	}
	
	/**
	 * Like getMaxX, plus scrollSpeed × (scale - 1). Example: height 1200, scale 1.5, screen 320,
	 * scrollSpeed 40 gives 800 - 320 + 20 = 500.
	 */
	public float getMaxY() {
		float f;
		if (World.getInstance().exitReached) {
			f = -1F;
		} else if (World.getInstance().tileMap == null) {
			f = -1F;
		} else if (World.getInstance().tileMap.viewSize == null) {
			f = -1F;
		} else {
			f = World.getInstance().tileMap.viewSize.height / viewport.scale
					- GameResources.getScreenHeight()
					+ World.getInstance().tileMap.scrollSpeed
					* (viewport.scale - 1.0F);
		}
		return f;
	}
	
	/**
	 * Uses tileMap.zoom only in chapter 6, when the span length equals the chapter's index count
	 * and the stage is the last; otherwise 1.695. Scale is set before getMaxY because that limit
	 * depends on it, and y starts at the bottom of the range.
	 */
	public void resetViewport() {
		ChapterProgress chapterProgress = ChapterProgress.getInstance();
		int chapterIndex = chapterProgress.chapterIndex;
		int j = chapterProgress.getSpanLength();
		int k = 0;
		if (chapterIndex == 6) {
			int n = chapterProgress.countChapterIndices(chapterIndex);
			if (j == n) {
				ChapterManager chapterManager = ChapterManager.getInstance();
				if (chapterManager.isLastStage()) {
					k = 1;
				}
			}
		}
		if (k != 0) {
			viewport.scale = World.getInstance().tileMap.zoom;
		} else {
			viewport.scale = 1.695F;
		}
		viewport.x = 0.0F;
		viewport.y = getMaxY();
	}		
	
	public Transform getViewport() {
		return viewport;
	}
	
	/**
	 * Copies the values into the same camera object each time and hands it to glView.
	 */
	public void saveViewport() {
		camera.x = viewport.x;
		camera.y = viewport.y;
		camera.scale = viewport.scale;
		MainController.glView.camera = camera;
	}
	
	public void openMenu() {
		touchState.action = ActionType.ACTION_OPEN_MENU_VIEW;
	}
	
	public void refreshScore() {
		if (lastScore != World.getInstance().gold) {
			lastScore = World.getInstance().gold;
			scoreLabel.setText(String.format("%d", lastScore));
		}
	}		
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchAction = event.getAction();
		touchX = event.getX();
		touchY = event.getY();
		// Masking with 0xff strips the pointer index, so secondary-finger down and up match the
		// cases below.
		switch (touchAction & 0xff) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// The TouchManager path starts only at guide step 14 and with no gesture running;
				// a new gesture starts only when no pointers are held and the guide is at step 19.
				if (gestureHandler == null && GuideManager.getInstance().isAtStep14()) {
					onTouchDown(event);
				}
				if (!TouchManager.getInstance().hasPointers() && GuideManager.getInstance().isAtStep19()) {
					onTouchStart(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				onTouchUp(event);
				onTouchEnd(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are refused while paused or after exitReached; every other event returns
				// true.
				if (World.getInstance().isPaused()) {
					return false;
				}
				if (World.getInstance().exitReached) {
					return false;
				}
				onTouchMove(event);
				handleGesture(event);
				break;
			default:
				break;
		}
		return true;
	}
	
	public void hideTip() {
		tipPopup.onShow();
	}
	
	public void onPause() {
		
	}
	
	/**
	 * Steps alpha by 25 and clamps: from 255 it falls 230, 205 … 5, then 0, then rises.
	 */
	public void pulseSelectAlpha() {
		if (helpSelectView == null) {
			return;
		}
		if (helpSelectAlpha >= 255) {
			pulseDirection = -1;
		} else if (helpSelectAlpha <= 0) {
			pulseDirection = 1;
		}
		int alpha = helpSelectAlpha;
		helpSelectAlpha = alpha + 25 * pulseDirection;
		if (helpSelectAlpha < 0) {
			helpSelectAlpha = 0;
		} else if (helpSelectAlpha > 255) {
			helpSelectAlpha = 255;
		}
		helpSelectView.setAlpha(helpSelectAlpha);
	}		
	
	/**
	 * Rebuilds the bar only when experience or level changed. Width is exp × 332 / maxExp, e.g.
	 * 150 of 600 gives 83 px, and at least 1 px. At level 60 maxExp is set to exp so the bar is
	 * full; a maxExp of 0 gives 1 px.
	 */
	public void refreshExpBar() {
		int exp = World.getInstance().second;
		int level = World.getInstance().level;
		if (lastExp != exp || level != lastLevel) {
			lastExp = exp;
			lastLevel = level;
			ExpTable expTable = ExpTable.getInstance();
			int nextLevel = World.getInstance().level + 1;
			int maxExp = expTable.getExpForLevel(nextLevel);
			exp = World.getInstance().second;
			level = World.getInstance().level;
			if (level == 60) {
				maxExp = exp;
			}
			int minWidth = 1;
			int barWidth;
			if (maxExp == 0) {
				barWidth = 0;
			} else {
				barWidth = exp * 332 / maxExp;
			}
			if (barWidth < minWidth) {
				barWidth = minWidth;
			}
			// A new cropped bitmap for each change; expBarBitmap itself stays whole.
			Bitmap bitmap = Bitmap.createBitmap(expBarBitmap, 0, 0, barWidth, 10);
			expBarView.setImageBitmap(bitmap);
			String text;
			level = World.getInstance().level;
			if (level == 60) {
				text = "Lv.%d EXP max/max";
				Object[] args = { World.getInstance().level };
				text = String.format(text, args);
			} else {
				text = "Lv.%d EXP %d/%d";
				Object[] args = { World.getInstance().level,
						World.getInstance().second, ExpTable.getInstance().getExpForLevel(
								World.getInstance().level + 1) };
				text = String.format(text, args);
			}
			AssetUtil.logVerbose("GameView refreshView: Exp text is " + text);
			expLabel.setText(text);
		}
	}		
	
	/**
	 * Treats World.lastSpawned as the boss, outside challenge mode. HP at or below 0 hides the
	 * boss HUD; once hidden, the bar is not cropped again. Width is hp / getValue(9) ×
	 * bossHpFullWidth, clamped to 1 through full: hp 500 of 2000 on a 200 px bar gives 50 px.
	 */
	public void updateBossHp() {
		if (!World.getInstance().challengeMode) {
			CharacterModel character = World.getInstance().lastSpawned;
			if (character != null) {
				if (!World.getInstance().challengeMode) {
					if (character.hp <= 0) {
						hideBossHud();
					} else if (bossHpView == null
							|| bossHpView.getVisibility() != View.INVISIBLE) {
						float f = character.hp;
						float f2 = character.getValue(9);
						float f1 = f / f2;
						f = f1 * bossHpFullWidth;
						if (f < 1.0F) {
							f = 1.0F;
						} else if (f >= bossHpFullWidth) {
							f = bossHpFullWidth;
						}
						int j = (int) f;
						Bitmap cropped = null;
						if (bossHpBitmap != null) {
							cropped = Bitmap.createBitmap(bossHpBitmap, 0,
									0, j, bossHpBitmap.getHeight());
						}
						if (bossHpView != null) {
							bossHpView.setImageBitmap(cropped);
						}
					}
				}
			}
		}
	}		
	
	/**
	 * Runs the shrink and the alpha pulse only while the hint is visible.
	 */
	public void updateHpHintPulse() {
		if (hpHintView != null) {
			if (hpHintView.getVisibility() != View.INVISIBLE) {
				updatePulse();
				pulseHpHint();
			}
		}
	}		
	
	/**
	 * Runs only during the guide and while selector or arrow is visible. The arrow moves 2 px per
	 * call in the pulse direction while alpha steps by 25, so the arrow rises and falls with the
	 * fade; the arrow layout is fixed at 46×54.
	 */
	public void pulseSelector() {
		if (selectedView == null || arrowView == null) {
			return;
		}
		int visibility = selectedView.getVisibility();
		if (visibility == View.INVISIBLE
				&& arrowView.getVisibility() == View.INVISIBLE) {
			return;
		}
		if (!GuideManager.getInstance().isRunning()) {
			return;
		}
		if (selectedAlpha >= 255) {
			pulseDirection = -1;
		} else if (selectedAlpha <= 0) {
			pulseDirection = 1;
		}
		if (pulseDirection == 1) {
			arrowY = arrowY + 2.0F;
		} else {
			arrowY = arrowY - 2.0F;
		}
		selectedAlpha = selectedAlpha + 25 * pulseDirection;
		if (selectedAlpha < 0) {
			selectedAlpha = 0;
		} else if (selectedAlpha > 255) {
			selectedAlpha = 255;
		}
		selectedView.setAlpha(selectedAlpha);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				46, 54, (int) arrowX, (int) arrowY);
		arrowView.setLayoutParams(layoutParams);
	}
	
	public void goBackToTitle() {
		touchState.action = ActionType.ACTION_BACK_TO_TITLE;
	}
	
	public void requestGuideInfo() {
		pendingGuideInfo = true;
	}
	
	public void startChallengeReplay() {
		touchState.action = ActionType.ACTION_CHALLENGE_REPLAY;
	}
	
	public void startChallengeBarrier() {
		touchState.action = ActionType.ACTION_CHALLENGE_BARRIER;
	}
}
