/*
 * Runs a fixed tutorial as a numbered step machine over the shared World and the game view held in
 * hud. start() sets guideStep to 1. Each frame, updateCurrentStep runs the check for the current
 * step and stores the result in stepPassed. advanceStep moves to the next step, runs that step's
 * entry action (text, camera, spawns, help panels) and then animates in any help panel added for
 * steps 2, 4 or 6. hud, the highlight models, the hidden tip view and the range images must be set
 * before the steps that use them. clean2 drops them all again.
 */
package com.lantenor.util;

import android.graphics.Bitmap;
import android.view.View;

import com.lantenor.ui.HelpPanel;
import com.lantenor.ui.GameView;
import com.lantenor.ui2.MainController;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.PauseState;
import com.lantenor.game.World;
import com.lantenor.gfx.Texture2D;
import com.lantenor.herocn.R;

import javax.microedition.khronos.opengles.GL10;

public class GuideManager {
	private static GuideManager instance = null;
	
	/**
	 * Zero means the guide is not running. Steps 1 to 21 have checks in updateCurrentStep.
	 */
	public int guideStep;
	boolean guideReady;
	/**
	 * Seconds summed from MainController.deltaTime by the timed steps. It is reset when a timed
	 * step passes and when some steps begin.
	 */
	public float guideTimer;
	public boolean guideActive;
	/**
	 * Result of the last check. While it is true, most checks return false, so each step's first
	 * check after advancing fails once.
	 */
	public boolean stepPassed = false;
	public boolean waitingForTap = false;
	/**
	 * Seconds spent in step 19 before the camera position is tested.
	 */
	public float dragTime = 0.0f;
	public boolean dragging = false;	
	public float startX = 0.0f;
	/**
	 * Set by showRangeGuide. waitForTapTarget uses it as the goal and drawRangeIndicators marks it
	 * on screen.
	 */
	public float targetX = 0.0f;
	public boolean introShown = false;
	/**
	 * Must be assigned before the guide reaches step 2, because most entry actions and checks
	 * dereference it. clean2 sets it to null.
	 */
	public GameView hud;
	public HelpPanel hiddenTipView; 
	
	Texture2D rangeImage1;
	Texture2D rangeImage2;
	/**
	 * highlightA is read by steps 7, 8 and 10, and highlightB by step 14. Both must be set before
	 * those steps run.
	 */
	public CharacterModel highlightA;
	public CharacterModel highlightB;
	
	public HelpPanel guideWebView1;
	public HelpPanel guideWebView2;
	public HelpPanel guideWebView3;
	
	public boolean tipSeen=false;
	
	private GuideManager() {
		resetState();
	}
	
	public static GuideManager getInstance() {
		if (instance == null) {
			instance = new GuideManager();
		}
		return instance;
	}
	
	public void enterStep3() {
	}
	
	public void enterStep8() {
	}
	
	public void enterStep12() {
	}
	
	public void enterStep18() {
	}
	
	/**
	 * Step 2 entry: marks a help toggle as pending and adds the first help panel, which
	 * showStepViews then animates in.
	 */
	public void startGuide() {
		hud.pendingHelpToggle = true;
		hud.helpShown = true;
		
		// prepare guide views
		showHelpTipView();
	}
	
	/**
	 * Step 4 entry: removes guideWebView1, so step 2 must have created it, then adds the second
	 * panel.
	 */
	public void showMoveGuide() {
		hud.refreshSelector(true);
		hideHelpTipView();
		
		showGuideView2();
	}
	
	public void hideGuide() {
		hud.refreshSelector(false);
	}
	
	public void showReviveTip() {
		AssetUtil.logVerbose("GuideMgr initReviveTip: show guide View 3");
		showGuideView3();
	}
	
	public void showMpIntro() {
		hud.hideHpHint();
		
		AssetUtil.logVerbose("GuideMgr initMPIntro: show guide info 6");
		hud.setGuideText(true, GameResources
				.getLocalizedString(R.string.GUIDE_INFO_6));
		hud.fadeInGuideView();
	}
	
	/**
	 * Step 7 entry. The hp cap below turns 100 max hp into at most 25, while an hp already at 10
	 * stays 10.
	 */
	public void showGuideInfo5() {
		hud.setGuideText(true, GameResources
				.getLocalizedString(R.string.GUIDE_INFO_5));
		AssetUtil.logVerbose("GuideMgr initMPIntro: show guide info 5");
		hud.fadeInGuideView();
	
		hud.pendingHelpToggle=true;
		hud.helpShown=false;		
		hud.showHpHint();
		
		World.getInstance().player1.facingEnemy = true;
		// worn by its win, the strong monster falls to the revived player1 (step 10)
		highlightA.hp = Math.min(highlightA.hp, highlightA.maxHp / 4);
	}
	
	/**
	 * Step 11 entry: brings player2 into the world at x = 250 times the screen x scale, for
	 * example 375 at scale 1.5.
	 */
	public void showSkillTip() {		//Skill Tips
		hud.setGuideText(true, GameResources
				.getLocalizedString(R.string.GUIDE_INFO_2));
		hud.fadeInGuideView();
		
		hud.pendingHelpToggle=true;
		hud.helpShown=false;
		// special case: show 2nd player now
		World.getInstance().player2.position = new Vector2(250.0f * DeviceInfo.screenScale.x, 0);
		World.getInstance().registerMonster(World.getInstance().player2);
		hud.setStatusBarVisible(true);
	}
	
	public void focusHero() {
		hud.scrollTo(new Vector2(830.0f, 544.0f));
		World.getInstance().player1.facingEnemy = false;
	}
	
	public void showRangeGuide() {
		// the lesson starts from the start spot, wherever the fight before left player1
		resetPlayerToStart();
		startX = World.getInstance().player1.position.x;
		// With boardHeight 200, scale 1 and the start x of 760, targetX is 960 and the camera
		// centres on 860.
		targetX = startX + GameView.boardHeight * DeviceInfo.screenScale.y;
		// the view shows player1 and the spot to drag him to
		hud.scrollTo(new Vector2((startX + targetX) * 0.5f, 544.0f));
		
		hud.setGuideText(true, GameResources
				.getLocalizedString(R.string.GUIDE_INFO_3));
		hud.fadeInGuideView();
		
		hud.startGuideEffects();
		guideTimer = 0.0f;
	}
	
	public void resumeGuide() {
		hud.stopGuideEffects();
		World.getInstance().player1.facingEnemy = true;
		hud.focusOnCharacter(World.getInstance().player1);
	}
	
	/**
	 * Step 16 entry: places player3 at 380 + 1020 times the x scale, for example 1400 at scale 1,
	 * and registers it.
	 */
	public void showItemGuide() {
		World.getInstance().player3.position = new Vector2(380 + (1020 * DeviceInfo.screenScale.x), 0);	
		World.getInstance().registerMonster(World.getInstance().player3);
		hud.setStatusBarEnabled(true);
	}
	
	public void showGuideInfo9() {
		guideTimer = 0.0f;
		hud.setGuideText(true, GameResources
				.getLocalizedString(R.string.GUIDE_INFO_9));
		hud.fadeInGuideView();
	}

	/**
	 * Step 12 check: keeps the camera on player1 every call and passes once his x is strictly
	 * above 760.
	 */
	public boolean waitForPlayerPast760() {
		if (stepPassed) return false;
		
		hud.focusOnCharacter(World.getInstance().player1);
		
		if (World.getInstance().player1.position.x > 760.0f) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Step 13 check: passes as soon as the view is not flinging.
	 */
	public boolean waitForScrollEnd() {
		return stepPassed ? false : !hud.flinging;
	}
	
	/**
	 * Step 14 check: passes when player1, moving or idle, stands near targetX on the start row.
	 */
	public boolean waitForTapTarget() {
		if (stepPassed) return false;
		// Floors highlightB's hp at 25 on every call of this step.
		if (highlightB.hp < 25) {
			highlightB.hp = 25;
		}
		if (highlightB.isDead()) {
			World.getInstance().player2.facingEnemy = false;
		}
		
		Vector2 avatarPos = new Vector2(World.getInstance().player1.position.x, World.getInstance().player1.position.y);
		// For targetX 960 the goal window is x from 900 to 1050 exclusive, and y within 10 of the
		// scaled row.
		float begin = targetX - 60;
		float end = targetX + 90;
		float y1 = 544 * DeviceInfo.screenScale.y - 10; 
		float y2 = 544 * DeviceInfo.screenScale.y + 10; 
		
		if (World.getInstance().player1.isMoveState() || World.getInstance().player1.isIdleState()) {			
			if ( (avatarPos.y >= y1 && avatarPos.y <= y2) && avatarPos.x > begin && avatarPos.x < end ) {
				guideTimer = 0.0f;
				waitingForTap = false;
				return true;
			}
			// A player who is off the exact start row, or outside x 720 to 780 exclusive without
			// reaching the goal, is snapped back to the start. Only small moves around the start
			// spot are left alone.
			if (avatarPos.y != 544 * DeviceInfo.screenScale.y || 
				avatarPos.x <= 720 || avatarPos.x >= 780) {		
				resetPlayerToStart();
				World.getInstance().player1.facingEnemy = false;
			}
		}
		
		// A dead player1 is also put back at the start.
		if (World.getInstance().player1.isDead()) {
			resetPlayerToStart();
		} 
		
		// Set on every failing call and cleared on success.
		if (!waitingForTap) {
			waitingForTap = true;
		}
		
		return false;
	}
	
	/**
	 * Steps 15 and 17 pass on any call made while stepPassed is false.
	 */
	public boolean checkStep15() {
		return !stepPassed;
	}
	
	/**
	 * Step 16 check: passes once player3 is visible.
	 */
	public boolean isPlayerReady() {
		return stepPassed ? false : World.getInstance().player3.visible;
	}
	
	public boolean checkStep17() {
		return !stepPassed;
	}
	
	/**
	 * Step 18 check: when the wave is cleared, turns all three players away from enemies and
	 * passes.
	 */
	public boolean pauseScrolling() {
		if (stepPassed) return false;
		if (World.getInstance().waveCleared) {
			World.getInstance().player1.facingEnemy = false;
			World.getInstance().player2.facingEnemy = false;
			World.getInstance().player3.facingEnemy = false;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Step 19 check: waits until dragTime reaches 2 seconds, then passes once the camera x reaches
	 * the view's maximum. At 0.016 seconds per frame that is about 125 calls before the camera is
	 * tested.
	 */
	public boolean waitForCameraDrag() {
		if (stepPassed) return false;
		if(!dragging) {	
			dragging = true;
		}
		dragTime += MainController.deltaTime;
		if (dragTime < 2.0f)
			return false;
		float cameraX = hud.camera.x;
		float maxCameraX = hud.getMaxX();
		AssetUtil.logVerbose("cameraX = " + cameraX + "maxCameraX =" + maxCameraX);
		
		if (cameraX >= maxCameraX) {			
			guideTimer = 0.0f;
			dragTime = 0.0f;
						
			AssetUtil.logVerbose("dragScreenTime = " + dragTime);
			// Turns the players back toward enemies after the drag lesson.
			World.getInstance().player1.facingEnemy = true;
			World.getInstance().player2.facingEnemy = true;
			World.getInstance().player3.facingEnemy = true;
			dragging = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Step 20 check: once the exit is reached, forces the normal pause state and passes.
	 */
	public boolean waitForPauseState() {
		if (stepPassed) return false;
		
		if (World.getInstance().exitReached) {			
			World.getInstance().setPauseState(PauseState.PAUSE_STATE_NORMAL);
			return true;
		}
		return false;
	}
	
	/**
	 * Step 21 check: passes after more than 4 seconds and clears the world pause. Unlike
	 * checkStep9, it does not force the pause state on each call.
	 */
	public boolean tickTimer() {
		if (stepPassed) return false;
		guideTimer += MainController.deltaTime;
		if(guideTimer > 4.0) {
			guideTimer = 0.0f;
			World.getInstance().clearPause();
			return true;
		} 
		return false;
	}
	
	/**
	 * Draws both range images at player1 and at the target, 30 units up. The additive blend is
	 * restored to normal alpha blending so later drawing is unaffected.
	 */
	public void drawRangeIndicators(GL10 gl) {
		Vector2 avatarPos = new Vector2(World.getInstance().player1.position.x, World.getInstance().player1.position.y);
		avatarPos.y -= 30;
		Vector2 targetPos = new Vector2(targetX, GameView.boardWidth);
		targetPos.y -= 30;
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
		rangeImage1.drawScaled(gl, (int)avatarPos.x, (int)avatarPos.y, 1, 1);
		rangeImage1.drawScaled(gl, (int)targetPos.x, (int)targetPos.y, 1, 1);
		rangeImage2.drawScaled(gl, (int)avatarPos.x, (int)avatarPos.y, 1, 1);
		rangeImage2.drawScaled(gl, (int)targetPos.x, (int)targetPos.y, 1, 1);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/**
	 * Moves the caller's drawPos up by 60 in place. It pops the matrix before drawing and pushes
	 * one after, so it must be called between a caller's push and pop.
	 */
	public void drawRangeIndicator(GL10 gl, Vector2 drawPos){
		drawPos.y -= 60;
		gl.glPopMatrix();
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE);
		rangeImage1.drawScaled(gl, (int)drawPos.x, (int)drawPos.y, 1, 1);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
	}
	
	/**
	 * Step 19 entry: scrolls to 100 units from player1 on y, shows info 7 and restarts the timer.
	 */
	public void showGuideInfo7() {
		Vector2 pos = new Vector2(
				World.getInstance().player1.position.x,
				World.getInstance().player1.position.y + 100);
		hud.scrollTo(pos);
		hud.setGuideText(true, GameResources
				.getLocalizedString(R.string.GUIDE_INFO_7));
		hud.fadeInGuideView();
		guideTimer = 0.0f;
	}
	
	/**
	 * Step 20 entry.
	 */
	public void showGuideInfo8() {
		hud.hideArrows();
		hud.setGuideText(true, GameResources
				.getLocalizedString(R.string.GUIDE_INFO_8));
		hud.fadeInGuideView();
	}
	
	/**
	 * Step 21 entry: the timer restarts for tickTimer.
	 */
	public void showGuideInfo4() {
		hud.setGuideText(true, GameResources
				.getLocalizedString(R.string.GUIDE_INFO_4));
		hud.fadeInGuideView();
		guideTimer = 0.0f;
	}	
	
	/**
	 * Must run before drawRangeIndicators or drawRangeIndicator, which dereference both textures.
	 */
	public void loadRangeImages() {
		rangeImage1 = Texture2D.fromPath("other/range1.png");
		rangeImage2 = Texture2D.fromPath("other/range2.png");
	}	
	
	public void showHelpTipView() {
		if (LanguageManager.getInstance().getLanguageIndex() == 3) {
		}
		
		Bitmap bitmap =  AssetUtil.loadBitmap("other/helpbg.png");
		// Example: half width 800 and a 400-wide image give x 800 - 200 = 600; width and height
		// are the image's own.
		Rect bgRect = new Rect(
				(GameResources.getHalfWidth() - bitmap.getWidth()*0.5f),
				(GameResources.getHalfHeight() - bitmap.getHeight()*0.5f),
				bitmap.getWidth(),
				bitmap.getHeight()
				);
		
        // The localized text is a format string whose %s receives an image tag for the player head
        // asset. The result is then prefixed with an HTML tag.
        String htmlElement = 
        		String.format(
        				"<HTML>%s",
        				String.format(
        						GameResources.getLocalizedString(R.string.GUIDE_INFO_0),
        						"<IMG src=file:///android_asset/"
        						+"UI/SD/player_head1.png" 
        						+ ">"
        			));
        AssetUtil.logVerbose("GuideMgr showGuideWebView3: add guide View 1");
        // A new panel is created on each call and kept in guideWebView1 so hideHelpTipView can
        // remove it later.
        guideWebView1=new HelpPanel(MainController.context);
        guideWebView1.showWebHelp(bgRect,htmlElement);
        
        hud.addView(guideWebView1);
        hud.onHelpViewAdded();
	}
	
	public void hideHelpTipView()
	{
		guideWebView1.clearAnimation();
		hud. removeView(guideWebView1);
	}
	
	/**
	 * Added at step 4. It builds its text like showHelpTipView, but the embedded image is the
	 * localized stop button.
	 */
	public void showGuideView2() {
		if (LanguageManager.getInstance().getLanguageIndex() == 3) {
		}
		if (LanguageManager.getInstance().getLanguageIndex() == 7) {
		}
		
		Bitmap bitmap =  AssetUtil.loadBitmap("other/helpbg.png");
		Rect bgRect = new Rect(
				(GameResources.getHalfWidth() - bitmap.getWidth()*0.5f),
				(GameResources.getHalfHeight() - bitmap.getHeight()*0.5f),
				bitmap.getWidth(),
				bitmap.getHeight()
				);       	
		
		String fileName = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but_stop.png", true));

        String htmlElement = 
        		String.format("<HTML>%s",
        				String.format(GameResources.getLocalizedString(R.string.GUIDE_INFO_1),
        						"<IMG src=file:///android_asset/" + fileName + ">"
        			));
        AssetUtil.logVerbose("GuideMgr showGuideWebView3: add guide View 2");
        guideWebView2=new HelpPanel(MainController.context);
        guideWebView2.showWebHelp(bgRect,htmlElement);
        hud.addView(guideWebView2);
        
        hud.onHelpViewAdded();
	}
	
	/**
	 * Added at step 6. It uses the localized revive button image and the GUIDE_INFO_10 text.
	 */
	public void showGuideView3() {
		if (LanguageManager.getInstance().getLanguageIndex() == 3) {
		}
		if (LanguageManager.getInstance().getLanguageIndex() == 7) {
		}
		
		Bitmap bitmap =  AssetUtil.loadBitmap("other/helpbg.png");
		Rect bgRect = new Rect(
				(GameResources.getHalfWidth() - bitmap.getWidth()*0.5f),
				(GameResources.getHalfHeight() - bitmap.getHeight()*0.5f),
				bitmap.getWidth(),
				bitmap.getHeight()
				);       	
		
		String fileName = GameResources.getButtonImagePath(GameResources.toLocalizedPngName("but_revive_0.png", true));

        String htmlElement = 
        		String.format("<HTML>%s",
        				String.format(GameResources.getLocalizedString(R.string.GUIDE_INFO_10),
        						"<IMG src=file:///android_asset/" + fileName + ">"
        			));
        guideWebView3=new HelpPanel(MainController.context);
        guideWebView3.showWebHelp(bgRect,htmlElement);
        
        AssetUtil.logVerbose("GuideMgr showGuideWebView3: add guide View 3");
	
        hud.addView(guideWebView3);
        
		hud.onHelpViewAdded();
	}
	
	/**
	 * Builds an invisible panel that checkStep6 later hands to the view as its guide info view.
	 */
	public void createHiddenTipView()
	{
		hiddenTipView = new HelpPanel(MainController.context);
		hiddenTipView.initLayout();
		hiddenTipView.setVisibility(View.INVISIBLE);  
	}

	/**
	 * Only the step, ready and active flags change; stepPassed, the timers and the views keep
	 * their values.
	 */
	public void resetState() {
		guideStep = 0;
		guideReady = false;
		guideActive = false;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public boolean isReady() {
		return guideReady;
	}

	/**
	 * Unloads the world and drops every view, texture and highlight reference; stepPassed, tipSeen
	 * and introShown keep their values.
	 */
	public void clean2() {
		AssetUtil.logVerbose("GuideMgr clean() is called=======================");
		guideStep = 0;
		guideActive = false;
		dragTime = 0.0f;
		
		World.getInstance().unload();
		
		highlightA = null;
		highlightB = null;
		rangeImage1 = null;
		rangeImage2 = null;
		hiddenTipView = null;
		guideWebView1 = null;
		guideWebView2 = null;
		guideWebView3 = null;
		
		dragging = false;
		waitingForTap = false;
		hud = null;
	}

	/**
	 * Restarts the world with a new game. Step 1 then passes on its first update.
	 */
	public void start() {
		onStart();
		World.getInstance().unload();
		World.getInstance().startNewGame();
		guideStep = 1;
	}
	
	public boolean isRunning() {
		return guideStep != 0;
	}
	
	/**
	 * Every isAtStep check, and isNotAtStep19, returns true while the guide is not running, so
	 * outside the tutorial nothing is gated.
	 */
	public boolean isAtStep14() {
		return !isRunning() ? true : guideStep == 14;
	}
	
	public boolean isAtStep20() {
		return !isRunning() ? true : guideStep == 20;
	}
	
	public boolean isAtStep19() {
		return !isRunning() ? true : guideStep == 19;
	}
	
	public boolean isNotAtStep19() {
		return !isRunning() ? true : guideStep != 19;
	}
	
	public boolean isAtStep4() {
		return !isRunning() ? true : guideStep == 4;
	}
	
	public boolean isAtStep2() {
		return !isRunning() ? true : guideStep == 2;
	}
	
	/**
	 * Each check writes its result into stepPassed; most checks return false while stepPassed is true,
	 * so a true result is followed by false on the next call.
	 */
	public void updateCurrentStep() {
		switch (guideStep) {
			case 1: stepPassed = true; break;
			case 2: stepPassed = checkStep2(); break;
			case 3: stepPassed = checkStep3(); break;
			case 4: stepPassed = checkStep4(); break;
			case 5: stepPassed = checkStep5(); break;
			
			case 6: stepPassed = checkStep6(); break;
			case 7: stepPassed = checkStep7(); break;
			case 8: stepPassed = checkStep8(); break;
			case 9: stepPassed = checkStep9(); break;
			case 10: stepPassed = checkStep10(); break;
			
			// Flips stepPassed, so step 11 passes on every other call: false becomes true, then
			// true becomes false.
			case 11: stepPassed = (stepPassed == true) ? (stepPassed = false) : (stepPassed = true); break;
			case 12: stepPassed = waitForPlayerPast760(); break;
			case 13: stepPassed = waitForScrollEnd(); break;
			case 14: stepPassed = waitForTapTarget(); break;
			case 15: stepPassed = checkStep15(); break;
			
			case 16: stepPassed = isPlayerReady(); break;
			case 17: stepPassed = checkStep17(); break;
			case 18: stepPassed = pauseScrolling(); break;
			case 19: stepPassed = waitForCameraDrag(); break;
			
			case 20: stepPassed = waitForPauseState(); break;
			case 21: stepPassed = tickTimer(); onResume(); break;
		}
	}
	/**
	 * Steps 1 and 10 have no entry action. Beyond 21, no entry action runs and updateCurrentStep
	 * has no check.
	 */
	public void advanceStep() {
		guideStep++;
		switch (guideStep) {
			case 2: startGuide(); break;
			case 3: enterStep3(); break;
			case 4: showMoveGuide(); break;
			case 5: hideGuide(); break;
			case 6: showReviveTip(); break;	
			case 7: showGuideInfo5(); break;
			case 8: enterStep8(); break;
			case 9: showMpIntro(); break;
			case 11: showSkillTip(); break;
			case 12: enterStep12(); break;
			case 13: focusHero(); break;
			case 14: showRangeGuide(); break;
			case 15: resumeGuide(); break;
			case 16: showItemGuide(); break;
			case 17: showGuideInfo9(); break;
			case 18: enterStep18(); break;
			case 19: showGuideInfo7(); break;
			case 20: showGuideInfo8(); break;
			case 21: showGuideInfo4(); break;
		}
		// Animates in the panels added by this step's entry action, so it has to run after the
		// switch.
		showStepViews();
	}
	
	public void showStepViews() {
		switch (guideStep) {
		case 2: hud.animateViewIn(guideWebView1); break;
		case 4: hud.animateViewIn(guideWebView2); break;
		case 6: hud.animateViewIn(guideWebView3); break;
		}
	}
	
	/**
	 * Puts player1 at x 760 on the scaled 544 row. refreshPosition follows so the new position
	 * takes effect.
	 */
	public void resetPlayerToStart() {
		World.getInstance().player1.position.set(760, 544 * DeviceInfo.screenScale.y);
		World.getInstance().player1.refreshPosition();
	}
	
	/**
	 * Step 2 check: passes while the view is flinging.
	 */
	public boolean checkStep2() {
		return stepPassed ? false : hud.flinging;
	}
	
	/**
	 * Step 3 check: passes only when the camera x is exactly 0.
	 */
	public boolean checkStep3() {
		return stepPassed ? false : hud.camera.x == 0.0f;
	}
	
	/**
	 * Step 4 check: passes once player1 faces an enemy and records that the intro was shown.
	 */
	public boolean checkStep4() {
		if (stepPassed) return false;
		if(World.getInstance().player1.facingEnemy) {
			introShown = true;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Step 5 check: resets player1's attack count on every call and passes once he is dead.
	 */
	public boolean checkStep5() {
		if (stepPassed) return false;
		World.getInstance().player1.resetAttackCount();
		return World.getInstance().player1.isDead();
	}
	
	/**
	 * Step 6 check: once player1 is alive again, points the view's guide info at hiddenTipView and
	 * marks the tip as seen. createHiddenTipView must have run first.
	 */
	public boolean checkStep6() {
		if (stepPassed) return false;
		if(!World.getInstance().player1.isDead())
		{
			hud.guideInfoView=hiddenTipView;		
			if(!this.tipSeen)
			{				
				tipSeen=true;				
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Step 7 check: passes after more than 2 seconds.
	 */
	public boolean checkStep7() {
		if (stepPassed) return false;
		guideTimer += MainController.deltaTime;
		if(guideTimer > 2.0) {
			guideTimer = 0.0f;
			return true;
		} 
		return false;
	}
	
	/**
	 * Step 8 check: passes when player1 is alive and attacking. Otherwise it passes when
	 * highlightA is dead.
	 */
	public boolean checkStep8() {
		if (stepPassed) return false;
		return (!World.getInstance().player1.isDead() && World.getInstance().player1.attacking) ? true : highlightA.isDead();
	}
	
	/**
	 * Step 9 check: forces the normal pause state on every call and passes after more than 4
	 * seconds, clearing the pause.
	 */
	public boolean checkStep9() {
		if (stepPassed) return false;		
		guideTimer += MainController.deltaTime;
		World.getInstance().setPauseState(PauseState.PAUSE_STATE_NORMAL);
		if(guideTimer > 4.0) {
			guideTimer = 0.0f;
			World.getInstance().clearPause();
			return true;
		} 
		return false;
	}
	
	/**
	 * Step 10 check: passes once highlightA is dead.
	 */
	public boolean checkStep10() {
		if (stepPassed) return false;
		return highlightA.isDead();
	}
}
