/*
 * Builds and drives a three-slot battle HUD, one slot for each of World's player1, player2 and
 * player3. Each slot has a health bar, an attack-count bar, a head button, an auto-battle toggle
 * and a downed panel with a revive countdown, revive button, gold cost and blinking flash.
 * buildHud loads the bitmaps and lays out every widget. onEnter is then called repeatedly to
 * animate bar widths, advance countdowns and the blink, and move a slot into or out of its downed
 * state when isDead changes. Every button carries a ButtonTag2 tag and shares one
 * TagTouchListener2, and the public focus, toggle, select and end-turn methods act on World and
 * call back into the GameView controller. While GuideManager is running, slots 2 and 3 start
 * hidden and several handlers wait for a guide step.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.World;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.GuideManager;
import com.lantenor.util.SoundManager;
import com.lantenor.util.TextLabel;

import java.util.ArrayList;
import java.util.Iterator;

public class BattleHudView extends UIView {
	ImageButton retreatButton;
	ImageButton autoButton1;
	ImageButton autoButton2;
	ImageButton autoButton3;
	Bitmap retreatBitmap1;
	Bitmap retreatBitmap2;
	Bitmap autoBitmap;
	Bitmap stopBitmap;
	Bitmap reviveBitmap1;
	ImageView hpMpFrame1;
	ImageView hpMpFrame2;
	ImageView hpMpFrame3;
	ImageView hpFill1;
	ImageView hpFill2;
	ImageView hpFill3;
	ImageView mpFill1;
	ImageView mpFill2;
	ImageView mpFill3;
	Bitmap hpBarBitmap;
	Bitmap mpBarBitmap;
	/**
	 * Last HP and attack count each slot's bars were drawn for; onEnter animates a bar only when
	 * the live value differs from these.
	 */
	int lastHp1;
	int lastHp2;
	int lastHp3;
	int lastMp1;
	int lastMp2;
	int lastMp3;
	/**
	 * Width in pixels each bar currently shows, out of 82; onEnter divides it by 82 to get the
	 * start scale of the next animation, so it must always equal the end of the previous one.
	 */
	float hpBarWidth1;
	float hpBarWidth2;
	float hpBarWidth3;
	float mpBarWidth1;
	float mpBarWidth2;
	float mpBarWidth3;
	View.OnTouchListener touchListener2;
	ImageButton reviveButton1;
	ImageButton reviveButton2;
	ImageButton reviveButton3;
	ImageView deadIcon1;
	ImageView deadIcon2;
	ImageView deadIcon3;
	ImageView goldIcon1;
	ImageView goldIcon2;
	ImageView goldIcon3;
	TextLabel goldText1;
	TextLabel goldText2;
	TextLabel goldText3;
	ImageView reviveIcon1;
	ImageView reviveIcon2;
	ImageView reviveIcon3;
	/**
	 * Alpha shared by all three revive flash icons, kept within 0..255 by updateReviveBlink.
	 */
	int reviveAlpha = 0;
	/**
	 * Mirrors the saved tutorial reviveStep; while false, showing a revive option also moves the
	 * help pointer to that slot's revive button.
	 */
	boolean firstRunDone;
	/**
	 * Seconds elapsed in the current blink cycle, reset to 0 once the cycle passes frame 40.
	 */
	float reviveTimer;
	/**
	 * Views of slots 2 and 3 that start hidden in guide mode; null outside guide mode, which the
	 * visibility setters treat as nothing to do.
	 */
	ArrayList slotViews2;
	ArrayList slotViews3;
	TextLabel countdownText1;
	TextLabel countdownText2;
	TextLabel countdownText3;
	Bitmap skipBitmap;
	Bitmap skipBitmapPressed;
	/**
	 * Seconds left before a downed slot's revive option appears; reset to 6 whenever the option is
	 * shown.
	 */
	float countdown1;
	float countdown2;
	float countdown3;
	ImageButton headButton1;
	ImageButton headButton2;
	ImageButton headButton3;
	ImageButton skipButton;
	/**
	 * Downed state last applied to each slot; onEnter calls setDownedStateN only when isDead
	 * differs from it.
	 */
	boolean downed1;
	boolean downed2;
	boolean downed3;
	/**
	 * Set from GuideManager.isRunning in buildHud; it hides slots 2 and 3, adds the skip button
	 * and turns on the guide-step checks in the handlers.
	 */
	boolean multiplayer;
	Bitmap reviveBitmap2;
	/**
	 * Must be assigned before buildHud, since refreshDownedStates can reach setHelpPosition; the
	 * focus, select, end-turn and revive-state paths also call it.
	 */
	public GameView controller;

	public BattleHudView(Context context) {
		super(context);
		// One listener shared by every button added below; buttons are told apart by their
		// ButtonTag2 tag.
		touchListener2 = new TagTouchListener2(this);
	}
	
	public void focusPlayer2() {
		// In guide mode, focusing slot 2 is ignored unless the guide is at step 2.
		if (multiplayer && !GuideManager.getInstance().isAtStep2())
			return;
		World world = World.getInstance();
		world.setFocus(world.player2, true);
		controller.focusOnCharacter(world.player2);
		SoundManager.getInstance().playSoundById(1001);
	}
	
	public void focusPlayer3() {
		if (multiplayer && !GuideManager.getInstance().isAtStep2())
			return;
		World world = World.getInstance();
		world.setFocus(world.player3, true);
		controller.focusOnCharacter(world.player3);
		SoundManager.getInstance().playSoundById(1001);
	}

	/**
	 * Must run before any add method and before onInit, which recycles everything loaded here.
	 */
	public void loadBitmaps() {
		retreatBitmap1 = AssetUtil
				.loadBitmap(GameResources.toLocalizedPngName(
						GameResources.getButtonImagePath("icon_retreat1.png"),
						true));
		retreatBitmap2 = AssetUtil
				.loadBitmap(GameResources.toLocalizedPngName(
						GameResources.getButtonImagePath("icon_retreat2.png"),
						true));
		autoBitmap = AssetUtil.loadBitmap(GameResources.toLocalizedPngName(
				GameResources.getButtonImagePath("but_auto.png"), true));
		stopBitmap = AssetUtil.loadBitmap(GameResources.toLocalizedPngName(
				GameResources.getButtonImagePath("but_stop.png"), true));
		reviveBitmap1 = AssetUtil.loadBitmap(GameResources.toLocalizedPngName(
				GameResources.getButtonImagePath("but_revive_1.png"), true));
		reviveBitmap2 = AssetUtil.loadBitmap(GameResources.toLocalizedPngName(
				GameResources.getButtonImagePath("but_revive_2.png"), true));
		hpBarBitmap = AssetUtil.loadBitmap("UI/SD/bar_hp1.png");
		mpBarBitmap = AssetUtil.loadBitmap("UI/SD/bar_mp1.png");
		// Both bars are rescaled to 82x2 pixels; the width arithmetic in onEnter uses the literal
		// 82, so a different size here means changing those constants too.
		hpBarBitmap = Bitmap.createScaledBitmap(hpBarBitmap, 82, 2, true);
		mpBarBitmap = Bitmap.createScaledBitmap(mpBarBitmap, 82, 2, true);
		skipBitmap = AssetUtil
				.loadBitmap(GameResources.toLocalizedPngName(GameResources.getButtonImagePath("but_skip1.png"), true));
		skipBitmapPressed = AssetUtil
				.loadBitmap(GameResources.toLocalizedPngName(GameResources
						.getButtonImagePath("but_skip2.png"), true));
		// Bars start full: the stored widths equal the bitmap width, which is scale 1.
		hpBarWidth1 = hpBarWidth2 = hpBarWidth3 = hpBarBitmap.getWidth();//82.0f
		mpBarWidth1 = mpBarWidth2 = mpBarWidth3 = mpBarBitmap.getWidth();//82.0f
	}

	@Override
	public void onInit() {
		retreatBitmap1.recycle();
		retreatBitmap2.recycle();
		autoBitmap.recycle();
		stopBitmap.recycle();
		reviveBitmap1.recycle();
		reviveBitmap2.recycle();
		hpBarBitmap.recycle();
		mpBarBitmap.recycle();
		skipBitmap.recycle();
		skipBitmapPressed.recycle();
		removeAllViews();
	}
	
	/**
	 * 拉伸动画
	 */
	public void animateScale(ImageView view, float from, float to) {
		if (view != null) {
			// Scales X only, pivoting on the left edge so the bar shrinks toward its start;
			// fillAfter keeps the end scale once the 200 ms run ends, which is how a bar holds its
			// width between updates. Passing 0 and 0 collapses the bar to zero width at once.
			Animation ani = new ScaleAnimation(from, to, 1, 1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			ani.setFillAfter(true);
			ani.setDuration(200);
			view.startAnimation(ani);
		}
	}
	
	/**
	 * 设置/取消玩家1恢复/阵亡状态
	 * @param downed 是否阵亡
	 */
	public void setDownedState1(boolean downed) {
		if (downed) {
			autoButton1.setVisibility(View.INVISIBLE);
			hpFill1.setVisibility(View.INVISIBLE);
			// The MP fill is collapsed before hiding, so when the slot returns the bar stays empty
			// until the next MP animation sets its width.
			animateScale(mpFill1, 0.0f, 0.0f);
			mpFill1.setVisibility(View.INVISIBLE);
			hpMpFrame1.setVisibility(View.INVISIBLE);
			deadIcon1.setVisibility(View.VISIBLE);
			// Above level 10 a six-second countdown runs first and updateCountdowns turns it into
			// the revive option; at level 10 and below the option appears at once.
			if (World.getInstance().level > 10) {//后面的关卡根据时间重生
				countdown1 = 6.0f;
				countdownText1.setVisibility(View.VISIBLE);
				// Writes the label's text field and invalidates it to redraw, where slots 2 and 3
				// use setText.
				countdownText1.text = String.format("%d", 6);
				countdownText1.invalidate();
			} else {
				showReviveOption1();
			}
		} else {
			autoButton1.setVisibility(View.VISIBLE);
			hpFill1.setVisibility(View.VISIBLE);
			mpFill1.setVisibility(View.VISIBLE);
			hpMpFrame1.setVisibility(View.VISIBLE);
			deadIcon1.setVisibility(View.INVISIBLE);
			reviveButton1.setVisibility(View.INVISIBLE);
			goldIcon1.setVisibility(View.INVISIBLE);
			goldText1.setVisibility(View.INVISIBLE);
			reviveIcon1.setVisibility(View.INVISIBLE);
			// Revived: the revive widgets are hidden and setHelpPosition is called with false and
			// a zero vector, the counterpart of the true call in showReviveOption1.
			Vector2 position = new Vector2(0.0f, 0.0f);
			controller.setHelpPosition(false, position);
		}
	}
	
	/**
	 * 设置/取消玩家2恢复/阵亡状态
	 * @param downed 是否阵亡
	 */
	public void setDownedState2(boolean downed) {
		if (downed) {
			autoButton2.setVisibility(View.INVISIBLE);
			hpFill2.setVisibility(View.INVISIBLE);
			animateScale(mpFill2, 0.0f, 0.0f);
			mpFill2.setVisibility(View.INVISIBLE);
			hpMpFrame2.setVisibility(View.INVISIBLE);
			deadIcon2.setVisibility(View.VISIBLE);
			// Same level-10 rule as slot 1.
			if (World.getInstance().level > 10) {
				countdown2 = 6.0f;
				countdownText2.setVisibility(View.VISIBLE);
				countdownText2.setText(String.format("%d", 6));
			} else {
				showReviveOption2();
			}
		} else {
			autoButton2.setVisibility(View.VISIBLE);
			hpFill2.setVisibility(View.VISIBLE);
			mpFill2.setVisibility(View.VISIBLE);
			hpMpFrame2.setVisibility(View.VISIBLE);
			deadIcon2.setVisibility(View.INVISIBLE);
			reviveButton2.setVisibility(View.INVISIBLE);
			goldIcon2.setVisibility(View.INVISIBLE);
			goldText2.setVisibility(View.INVISIBLE);
			reviveIcon2.setVisibility(View.INVISIBLE);
			Vector2 position = new Vector2(0.0f, 0.0f);
			controller.setHelpPosition(false, position);
		}
	}

	/**
	 * 设置/取消玩家3恢复/阵亡状态
	 * @param downed 是否阵亡
	 */
	public void setDownedState3(boolean downed) {
		if (downed) {
			autoButton3.setVisibility(View.INVISIBLE);
			hpFill3.setVisibility(View.INVISIBLE);
			animateScale(mpFill3, 0.0f, 0.0f);
			mpFill3.setVisibility(View.INVISIBLE);
			hpMpFrame3.setVisibility(View.INVISIBLE);
			deadIcon3.setVisibility(View.VISIBLE);
			// Same level-10 rule as slot 1.
			if (World.getInstance().level > 10) {
				countdown3 = 6.0f;
				countdownText3.setVisibility(View.VISIBLE);
				countdownText3.setText(String.format("%d", 6));
			} else {
				showReviveOption3();
			}
		} else {
			autoButton3.setVisibility(View.VISIBLE);
			hpFill3.setVisibility(View.VISIBLE);
			mpFill3.setVisibility(View.VISIBLE);
			hpMpFrame3.setVisibility(View.VISIBLE);
			deadIcon3.setVisibility(View.INVISIBLE);
			reviveButton3.setVisibility(View.INVISIBLE);
			goldIcon3.setVisibility(View.INVISIBLE);
			goldText3.setVisibility(View.INVISIBLE);
			reviveIcon3.setVisibility(View.INVISIBLE);
			Vector2 position = new Vector2(0.0f, 0.0f);
			controller.setHelpPosition(false, position);
		}
	}

	/**
	 * Order matters: loadBitmaps comes first because every add step uses its bitmaps, and the
	 * bars, status icons, auto buttons and countdown labels must all exist before
	 * refreshDownedStates hides and shows them.
	 */
	public void buildHud() {
		loadBitmaps();
		// The revive tutorial counts as done when the current record's reviveStep is 1.
		firstRunDone = GameRecordMgr.getInstance().currentRecord().tutorial.reviveStep == 1;
		multiplayer = GuideManager.getInstance().isRunning();
		// Lists are rebuilt on each build and are non-null only in guide mode, where addHpMpBars,
		// addPlayerHeads and addAutoButtons fill them.
		slotViews2 = null;
		slotViews3 = null;
		if (multiplayer) {
			slotViews2 = new ArrayList();
			slotViews3 = new ArrayList();
		}
		//背景
		Bitmap bg = AssetUtil.loadScaledBitmap("UI/SD/bg_bar_1.png",
				DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		// The background is scaled by the screen scale; if it fails to load, the HUD is built
		// without it.
		if (bg != null) {
			WidgetFactory.addImageView(this, bg, new Vector2(0, 0), false);
		}
		//退出按钮
		float retreatButtonX = (425 * DeviceInfo.screenScale.x);
		// The retreat button sits at 425,8 in base units scaled to the screen, and is hidden while
		// the guide runs.
		float retreatButtonY = (8 * DeviceInfo.screenScale.y);
		retreatButton = WidgetFactory.addImageButtonAt(this, touchListener2,
				retreatButtonX, retreatButtonY, retreatBitmap1);
		retreatButton.setTag(ButtonTag2.TAG_RETREAT);
		if (multiplayer) {
			retreatButton.setVisibility(View.INVISIBLE);
		}
		//玩家血量魔法条
		lastHp1 = lastHp2 = lastHp3 = lastMp1 = lastMp2 = lastMp3 = -1;
		downed1 = downed2 = downed3 = false;
		addHpMpBars();
		//死亡状态/复活/金币信息
		addStatusIcons();
		//头像/数字
		addPlayerHeads();
		//自动战斗按钮
		addAutoButtons();
		addCountdownTexts();
		refreshDownedStates();
		addSkipButton();
	}

	/**
	 * 添加跳过按钮
	 */
	public void addSkipButton() {
		// Added only while the guide runs and is not yet ready; otherwise skipButton stays null.
		if (!multiplayer || GuideManager.getInstance().isReady())
			return;
		// Right-aligns the button 5 px inside the right edge of the screen.
		float skipBtnX = GameResources.getScreenWidth() - skipBitmap.getWidth() - 5;
		skipButton = WidgetFactory.addImageButtonAt(this, touchListener2, skipBtnX, 8, skipBitmap);
		skipButton.setTag(ButtonTag2.TAG_SKIP);
	}

	/**
	 * Shows or hides every slot-2 view gathered in guide mode; outside guide mode the list is null
	 * and nothing changes.
	 */
	public void setPlayer2SlotsVisible(boolean visible) {
		if (slotViews2 == null) {
			return;
		}

		Iterator it = slotViews2.iterator();
		while (it.hasNext()) {
			View view = (View) it.next();
			if (visible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Each slot starts 140 scaled pixels right of the previous one, from x 0, y 10, with the
	 * number icon 40 right and 30 below the head; at scale 1.5 slot 3 starts at x 420.
	 */
	public void addPlayerHeads() {
		float x1 = 0;// 身体条x坐标
		float y1 = (10);// 身体条y坐标
		float xOffset2 = (140 * DeviceInfo.screenScale.x);//一个身体条占的空间
		float x2 = x1;// 玩家头像x坐标
		float y2 = y1;
		float x3 = x2;// 数字x坐标
		float y3 = (y2 + 30);
		// 玩家1
		WidgetFactory.addImageViewFromPath(this, GameResources.toPngName(
				"UI/SD/player_head_bg1.png"), new Vector2(x1, y1), false);
		// The head image is chosen by the player's job through CharacterModel.
		String path = GameResources.toPngName(CharacterModel
				.getHeadImagePath(World.getInstance().player1.job));
		headButton1 = WidgetFactory.addImageButtonFromPath(this, touchListener2, x2,
				y2, path);
		headButton1.setTag(ButtonTag2.TAG_PLAY1);
		WidgetFactory.addImageViewFromPath(this, GameResources.toPngName(
				"UI/SD/num_p1.png"), new Vector2(x3 + 40, y3), false);
		// 玩家2
		x1 += xOffset2;
		x2 = x1;
		x3 = x2;
		ImageView headBg = WidgetFactory
				.addImageViewFromPath(this, GameResources
						.toPngName("UI/SD/player_head_bg2.png"),
						new Vector2(x1, y1), false);
		path = GameResources.toPngName(CharacterModel
				.getHeadImagePath(World.getInstance().player2.job));
		headButton2 = WidgetFactory.addImageButtonFromPath(this, touchListener2, x2,
				y2, path);
		headButton2.setTag(ButtonTag2.TAG_PLAY2);
		ImageView numberIcon = WidgetFactory.addImageViewFromPath(this, GameResources
				.toPngName("UI/SD/num_p2.png"), new Vector2(x3 + 40, y3),
				false);
		// In guide mode the slot-2 background, head and number start hidden and go into slotViews2
		// so setPlayer2SlotsVisible can reveal them later; null views are skipped.
		if (multiplayer) {
			if (headBg != null) {
				headBg.setVisibility(View.INVISIBLE);
				slotViews2.add(headBg);
			}
			if (headButton2 != null) {
				headButton2.setVisibility(View.INVISIBLE);
				slotViews2.add(headButton2);
			}
			if (numberIcon != null) {
				numberIcon.setVisibility(View.INVISIBLE);
				slotViews2.add(numberIcon);
			}
		}
		// 玩家3
		x1 += xOffset2;
		x2 = x1;
		x3 = x2;
		headBg = WidgetFactory.addImageViewFromPath(this, GameResources
				.toPngName("UI/SD/player_head_bg3.png"), new Vector2(x1, y1),
				false);
		path = GameResources.toPngName(CharacterModel
				.getHeadImagePath(World.getInstance().player3.job));
		headButton3 = WidgetFactory.addImageButtonFromPath(this, touchListener2, x2,
				y2, path);
		headButton3.setTag(ButtonTag2.TAG_PLAY3);
		numberIcon = WidgetFactory.addImageViewFromPath(this, GameResources
				.toPngName("UI/SD/num_p3.png"), new Vector2(x3 + 40, y3), false);
		if (multiplayer) {
			if (headBg != null) {
				headBg.setVisibility(View.INVISIBLE);
				slotViews3.add(headBg);
			}
			if (headButton3 != null) {
				headButton3.setVisibility(View.INVISIBLE);
				slotViews3.add(headButton3);
			}
			if (numberIcon != null) {
				numberIcon.setVisibility(View.INVISIBLE);
				slotViews3.add(numberIcon);
			}
		}
	}

	/**
	 * Same as setPlayer2SlotsVisible, for the slot-3 list.
	 */
	public void setPlayer3SlotsVisible(boolean visible) {
		if (slotViews3 == null) {
			return;
		} else {
			Iterator it = slotViews3.iterator();
			while (it.hasNext()) {
				View view = (View) it.next();
				if (visible) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			}
			return;
		}
	}

	/**
	 * Buttons start at 54,25 and shift one slot width each; the icon is autoBitmap when
	 * facingEnemy is true and stopBitmap otherwise, matching the toggle handlers.
	 */
	public void addAutoButtons() {
		float x1 = (54);// 按钮x坐标
		float y1 = (25);// 按钮y坐标
		float xOffset2 = (140 * DeviceInfo.screenScale.x);// 一个身体条占的空间
		// 玩家1
		Bitmap curIcon1 = World.getInstance().player1.facingEnemy ? autoBitmap
				: stopBitmap;
		autoButton1 = WidgetFactory.addImageButtonAt(this, touchListener2, x1,
				y1, curIcon1);
		autoButton1.setTag(ButtonTag2.TAG_AUTO1);
		// 玩家2
		x1 += xOffset2;
		Bitmap curIcon2 = World.getInstance().player2.facingEnemy ? autoBitmap
				: stopBitmap;
		autoButton2 = WidgetFactory.addImageButtonAt(this, touchListener2, x1,
				y1, curIcon2);
		autoButton2.setTag(ButtonTag2.TAG_AUTO2);
		// 玩家3
		x1 += xOffset2;
		Bitmap curIcon3 = World.getInstance().player3.facingEnemy ? autoBitmap
				: stopBitmap;
		autoButton3 = WidgetFactory.addImageButtonAt(this, touchListener2, x1,
				y1, curIcon3);
		autoButton3.setTag(ButtonTag2.TAG_AUTO3);
		// In guide mode the slot-2 and slot-3 toggles start hidden and join their slot lists.
		if (multiplayer) {
			autoButton2.setVisibility(View.INVISIBLE);
			autoButton3.setVisibility(View.INVISIBLE);
			slotViews2.add(autoButton2);
			slotViews3.add(autoButton3);
		}
	}

	/**
	 * Per slot, a frame at (54, 8) holds two 82x2 fills: HP at (56, 13) and MP 7 pixels lower, all
	 * shifted by bw per slot. bw is 140 times the screen scale truncated to int, so at 1.5 it is
	 * 210 and slot 3's fills start at x 476.
	 */
	public void addHpMpBars() {
		AbsoluteLayout.LayoutParams hpParam = null;
		
		// MP fills use the HP bitmap's width, which equals the MP width because loadBitmaps scales
		// both to 82.
		int mpFillWidth = (int) hpBarBitmap.getWidth();// 82
		int skx1 = 54 + 2;// 血条x坐标
		int sky1 = 8 + 5;// 血条y坐标
		int mpTopOffsetY = 7;

		int bw = (int) (140 * DeviceInfo.screenScale.x);
		int bx1 = 54;
		int by1 = 8;
		// Player1
		hpMpFrame1 = WidgetFactory.addImageViewFromPath(this,
				"UI/SD/bar_hpmp.png", new Vector2(bx1, by1), false);
		hpFill1 = new ImageView(MainController.context);
		hpFill1.setImageBitmap(hpBarBitmap);
		// FIT_START draws from the left, so together with the left pivot in animateScale the bar
		// shrinks toward its left end.
		hpFill1.setScaleType(ImageView.ScaleType.FIT_START);
		hpParam = new AbsoluteLayout.LayoutParams(hpBarBitmap.getWidth(),// 82
				hpBarBitmap.getHeight(), skx1, sky1);
		addView(hpFill1, hpParam);
		//mp.
		mpFill1 = new ImageView(MainController.context);
		mpFill1.setImageBitmap(mpBarBitmap);
		mpFill1.setScaleType(ImageView.ScaleType.FIT_START);
		// The MP fill starts at zero width; onEnter sets its real width later.
		animateScale(mpFill1, 0.0f, 0.0f);
		hpParam = new AbsoluteLayout.LayoutParams(mpFillWidth, mpBarBitmap.getHeight(), skx1,
				sky1 + mpTopOffsetY);
		addView(mpFill1, hpParam);
		// Player2
		bx1 += bw;
		hpMpFrame2 = WidgetFactory.addImageViewFromPath(this,
				"UI/SD/bar_hpmp.png", new Vector2(bx1, by1), false);
		skx1 += bw;
		hpFill2 = new ImageView(MainController.context);
		hpFill2.setImageBitmap(hpBarBitmap);
		hpFill2.setScaleType(ImageView.ScaleType.FIT_START);
		hpParam = new AbsoluteLayout.LayoutParams(hpBarBitmap.getWidth(),// 82
				hpBarBitmap.getHeight(), skx1, sky1);
		addView(hpFill2, hpParam);
		//
		mpFill2 = new ImageView(MainController.context);
		mpFill2.setImageBitmap(mpBarBitmap);
		mpFill2.setScaleType(ImageView.ScaleType.FIT_START);
		animateScale(mpFill2, 0.0f, 0.0f);
		hpParam = new AbsoluteLayout.LayoutParams(mpFillWidth, mpBarBitmap.getHeight(), skx1,
				sky1 + mpTopOffsetY);
		addView(mpFill2, hpParam);
		// Player3
		bx1 += bw;
		hpMpFrame3 = WidgetFactory.addImageViewFromPath(this,
				"UI/SD/bar_hpmp.png", new Vector2(bx1, by1), false);
		skx1 += bw;
		hpFill3 = new ImageView(MainController.context);
		hpFill3.setImageBitmap(hpBarBitmap);
		hpFill3.setScaleType(ImageView.ScaleType.FIT_START);
		hpParam = new AbsoluteLayout.LayoutParams(hpBarBitmap.getWidth(),// 82
				hpBarBitmap.getHeight(), skx1, sky1);
		addView(hpFill3, hpParam);
		//
		mpFill3 = new ImageView(MainController.context);
		mpFill3.setImageBitmap(mpBarBitmap);
		mpFill3.setScaleType(ImageView.ScaleType.FIT_START);
		animateScale(mpFill3, 0.0f, 0.0f);
		hpParam = new AbsoluteLayout.LayoutParams(mpFillWidth, mpBarBitmap.getHeight(), skx1,
				sky1 + mpTopOffsetY);
		addView(mpFill3, hpParam);

		// In guide mode slots 2 and 3 are hidden and collected; their MP fills also get alpha 0,
		// so making the slot views visible does not by itself show those fills.
		if (multiplayer) {
			hpMpFrame2.setVisibility(View.INVISIBLE);
			hpFill2.setVisibility(View.INVISIBLE);
			mpFill2.setVisibility(View.INVISIBLE);
			slotViews2.add(hpMpFrame2);
			slotViews2.add(hpFill2);
			slotViews2.add(mpFill2);
			slotViews3.add(hpMpFrame3);
			slotViews3.add(hpFill3);
			slotViews3.add(mpFill3);
			hpMpFrame3.setVisibility(View.INVISIBLE);
			hpFill3.setVisibility(View.INVISIBLE);
			mpFill3.setVisibility(View.INVISIBLE);
			mpFill2.setAlpha(0);
			mpFill3.setAlpha(0);
		}
	}

	@Override
	public void onEnter() {
		updateCountdowns();
		updateReviveBlink();
		if (World.getInstance().player1 != null) {
			int tempHp1 = World.getInstance().player1.hp;// 当前血
			// HP updates only while the fill is visible, so a downed slot keeps its old lastHp1
			// and refreshes on the first call after it reappears, if HP differs.
			if ((tempHp1 != lastHp1) && (hpFill1.getVisibility() == View.VISIBLE)) {
				lastHp1 = tempHp1;// 更新之前的血值
				int value = World.getInstance().player1.getValue(9);//最大血
				// A zero divisor ends the whole call after lastHp1 was stored: later slots and
				// downed checks wait for the next call, and this HP value is not animated.
				if (value == 0) {
					return;
				}
				// Integer division happens before the float assignment: HP 45 of 120 gives
				// 3690/120 = 30, so the bar animates to 30/82, about 0.37 scale. The product
				// overflows int only for HP above about 26 million.
				float curW = tempHp1 * 82 / value;//现在血条宽度
				Bitmap bitmap = hpBarBitmap;
				float startRatio = hpBarWidth1 / bitmap.getWidth();//原宽比例
				float curRatio = curW / bitmap.getWidth();//现在宽比例
				animateScale(hpFill1, startRatio, curRatio);//血条变化动画
				hpBarWidth1 = curW;
			}
			// attackFinished is a one-shot flag. It is cleared here and the MP bar refills to 82,
			// with lastMp1 = 0 marking the refill; if the fill is hidden the flag is still
			// consumed without animating.
			if (World.getInstance().player1.attackFinished) {
				World.getInstance().player1.attackFinished = false;
				Bitmap bitmap = mpBarBitmap;
				float startRatio = mpBarWidth1 / bitmap.getWidth();// mp
				float floatDiff = 82.0f / bitmap.getWidth();// mp大值
				if (mpFill1.getVisibility() == View.VISIBLE) {
					animateScale(mpFill1, startRatio, floatDiff);
					mpBarWidth1 = 82.0f;
					lastMp1 = 0;
				}
			} else {
				int tempMp = World.getInstance().player1.attackCount;
				// The count-based update is skipped when lastMp1 is 0, the fill's id is 1 and it
				// is visible; otherwise any change in attackCount redraws the bar.
				boolean flag = (lastMp1 == 0)&& (mpFill1.getId() == 1)&& (mpFill1.getVisibility() == View.VISIBLE);
				if ((lastMp1 != tempMp) && !flag) {//新当前值不等于之前值
					lastMp1 = tempMp;
					int temp2 = World.getInstance().player1.monsterProp.attackLimit;
					// The bar shows attacks left: a limit of 5 and a count of 2 give (5-2)*82/5 =
					// 49 pixels, about 0.60 scale. A limit of 0 gives an empty bar instead of
					// dividing by zero.
					int value = temp2 - tempMp;//差值
					if (temp2 == 0) {
						value = 0;//上限为0时宽度为0
					} else {
						value = value * 82 / temp2;//mp变化宽度
					}
					float startRatio = mpBarWidth1/ mpBarBitmap.getWidth();// mp
					float endRatio = (float) value/ mpBarBitmap.getWidth();// mp当前值
					mpBarWidth1 = value;
					animateScale(mpFill1, startRatio, endRatio);
				}
			}
			// Slot 2 repeats slot 1's HP and MP logic.
			if (World.getInstance().player2 != null) {
				int hp2 = World.getInstance().player2.hp;//当前hp值
				if ((hp2 != lastHp2)
						&& (hpFill2.getVisibility() == View.VISIBLE)) {
					lastHp2 = hp2;//改变之前值
					int value = World.getInstance().player2.getValue(9);
					// The same early return as slot 1; here it also skips slot 3 and the downed
					// checks.
					if (value == 0) {
						return;
					}
					float endW = hp2 * 82 / value;//hp当前宽度
					Bitmap bitmap = hpBarBitmap;
					float startRatio = hpBarWidth2 / bitmap.getWidth();//hp原宽度
					float endRatio = endW / bitmap.getWidth();//hp当前宽度
					animateScale(hpFill2, startRatio, endRatio);
					hpBarWidth2 = endW;
				}
				if (World.getInstance().player2.attackFinished) {
					World.getInstance().player2.attackFinished = false;
					Bitmap bitmap = mpBarBitmap;
					float startRatio = mpBarWidth2 / bitmap.getWidth();// mp
					float floatDiff = 82.0f / bitmap.getWidth();// mp大值
					if (mpFill2.getVisibility() == View.VISIBLE) {
						animateScale(mpFill2, startRatio, floatDiff);
						mpBarWidth2 = 82.0f;
						lastMp2 = 0;
					}
				} else {
					int value2 = World.getInstance().player2.attackCount;
					boolean flag = (lastMp2 == 0)&& (mpFill2.getId() == 1)&& (mpFill2.getVisibility() == View.VISIBLE);
					if ((lastMp2 != value2) && !flag) {
						lastMp2 = value2;
						int value3 = World.getInstance().player2.monsterProp.attackLimit;
						int value = value3 - value2;
						if (value3 == 0) {
							value = 0;
						} else {
							value = value * 82 / value3;
						}
						float curWidth = mpBarWidth2 / mpBarBitmap.getWidth();// mp
						float endWidth = (float) value/ mpBarBitmap.getWidth();
						mpBarWidth2 = value;
						animateScale(mpFill2, curWidth, endWidth);
					}
				}
				// Slot 3 repeats the same logic, nested so it runs only when player2 exists.
				if (World.getInstance().player3 != null) {
					int value4 = World.getInstance().player3.hp;
					if ((value4 != lastHp3) && (hpFill3.getVisibility() == View.VISIBLE)) {
						lastHp3 = value4;
						int value = World.getInstance().player3.getValue(9);
						if (value == 0) {
							return;
						}
						float endW = value4 * 82 / value;
						Bitmap bitmap = hpBarBitmap;
						float startRatio = hpBarWidth3 / bitmap.getWidth();
						float endRatio = endW / bitmap.getWidth();
						animateScale(hpFill3, startRatio, endRatio);
						hpBarWidth3 = endW;
					}
					if (World.getInstance().player3.attackFinished) {
						World.getInstance().player3.attackFinished = false;
						Bitmap bitmap = mpBarBitmap;
						float curWidth = mpBarWidth3 / bitmap.getWidth();// mp
						float endWidth = 82.0f / bitmap.getWidth();// mp大值
						if (mpFill3.getVisibility() == View.VISIBLE) {
							animateScale(mpFill3, curWidth, endWidth);
							mpBarWidth3 = 82.0f;
							lastMp3 = 0;
						}
					} else {
						int value5 = World.getInstance().player3.attackCount;
						boolean flag = (lastMp3 == 0)&& (mpFill3.getId() == 1)&& (mpFill3.getVisibility() == View.VISIBLE);
						if ((lastMp3 != value5) && !flag) {
							lastMp3 = value5;
							int value6 = World.getInstance().player3.monsterProp.attackLimit;
							int value = value6 - value5;
							if (value6 == 0) {
								value = 0;
							} else {
								value = value * 82 / value6;
							}
							float startRatio = mpBarWidth3 / mpBarBitmap.getWidth();
							float endRatio = (float) value/ mpBarBitmap.getWidth();
							mpBarWidth3 = value;
							animateScale(mpFill3, startRatio, endRatio);
						}
					}
					// !downed1 == downed is true exactly when the stored flag differs from isDead,
					// so setDownedState1 fires once per transition rather than on every call.
					boolean downed =World.getInstance().player1.isDead();
					if (!downed1 == downed) {
						downed1 = downed;
						setDownedState1(downed);
					}
					boolean isDown2 = World.getInstance().player2.isDead();
					if (!downed2 == isDown2) {
						downed2 = isDown2;
						setDownedState2(isDown2);
					}
					boolean isDown3 = World.getInstance().player3.isDead();
					if (!downed3 == isDown3) {
						downed3 = isDown3;
						setDownedState3(isDown3);
					}
				}
			}
		}
	}

	/**
	 * Per slot, starting at x 0 plus 140 scaled pixels per slot and y 10: the dead icon sits at
	 * the slot origin, the revive button and flash at (+53, +18), the gold icon at (+53, 0) and
	 * the gold label from +78. All start hidden until setDownedStateN and showReviveOptionN show
	 * them.
	 */
	public void addStatusIcons() {
		float xOffset1 = 140 * DeviceInfo.screenScale.x;// 相邻物品空格
		// 颜色
		int fontColor = Color.argb(255, 252, 252, 252);
		int shadowColor = Color.argb(255, 43, 23, 0);
		// Player1
		float x1 = 0;
		float y1 = 10;
		// 死亡图片
		deadIcon1 = WidgetFactory.addImageViewFromPath(this, GameResources
				.toPngName("UI/SD/player_status_dead.png"), new Vector2(x1, y1),
				false);
		if (deadIcon1 != null) {
			deadIcon1.setVisibility(View.INVISIBLE);
		}
		// 复活按钮
		reviveButton1 = WidgetFactory.addImageButtonAt(this, touchListener2,
				x1 + 53, y1 + 18, reviveBitmap1);
		if (reviveButton1 != null) {
			reviveButton1.setVisibility(View.INVISIBLE);
			reviveButton1.setTag(ButtonTag2.TAG_REVIVE1);
		}
		// 复活闪光图片
		reviveIcon1 = WidgetFactory.addImageViewFromPath(this, GameResources
				.toLocalizedPngName(GameResources
						.getButtonImagePath("but_revive_0.png"), true),
				new Vector2(x1 + 53, y1 + 18), false);
		if (reviveIcon1 != null) {
			reviveIcon1.setVisibility(View.INVISIBLE);
		}
		// 金币图片
		goldIcon1 = WidgetFactory.addImageViewFromPath(this, GameResources
				.toPngName("UI/SD/icon_gold.png"), new Vector2(x1 + 53, y1),
				false);
		if (goldIcon1 != null) {
			goldIcon1.setVisibility(View.INVISIBLE);
		}
		// 金币数值
		goldText1 = WidgetFactory.addOutlineLabel(this, "", Paint.Align.LEFT,
				new Rect(x1 + 78, y1, 70, 20), 12, 3.0f, fontColor,
				shadowColor, "font/MAFT____.TTF");
		if (goldText1 != null) {
			goldText1.setVisibility(View.INVISIBLE);
		}
		// Player2
		x1 += xOffset1;// 1个身位
		// 死亡图片
		deadIcon2 = WidgetFactory.addImageViewFromPath(this, GameResources
				.toPngName("UI/SD/player_status_dead.png"), new Vector2(x1, y1),
				false);
		if (deadIcon2 != null) {
			deadIcon2.setVisibility(View.INVISIBLE);
		}
		// 复活按钮
		reviveButton2 = WidgetFactory.addImageButtonAt(this, touchListener2,
				x1 + 53, y1 + 18, reviveBitmap1);
		if (reviveButton2 != null) {
			reviveButton2.setVisibility(View.INVISIBLE);
			reviveButton2.setTag(ButtonTag2.TAG_REVIVE2);
		}
		// 复活闪光图片
		reviveIcon2 = WidgetFactory.addImageViewFromPath(this, GameResources
				.toLocalizedPngName(GameResources
						.getButtonImagePath("but_revive_0.png"), true),
				new Vector2(x1 + 53, y1 + 18), false);
		if (reviveIcon2 != null) {
			reviveIcon2.setVisibility(View.INVISIBLE);
		}
		// 金币图片
		goldIcon2 = WidgetFactory.addImageViewFromPath(this, GameResources
				.toPngName("UI/SD/icon_gold.png"), new Vector2(x1 + 53, y1),
				false);
		if (goldIcon2 != null) {
			goldIcon2.setVisibility(View.INVISIBLE);
		}
		// 金币数值
		goldText2 = WidgetFactory.addOutlineLabel(this, "", Paint.Align.LEFT,
				new Rect(x1 + 78, y1, 70, 20), 12, 3.0f, fontColor,
				shadowColor, "font/MAFT____.TTF");
		if (goldText2 != null) {
			goldText2.setVisibility(View.INVISIBLE);
		}
		// Player3
		x1 += xOffset1;// 又一个身位
		// 死亡图片
		deadIcon3 = WidgetFactory.addImageViewFromPath(this, GameResources
				.toPngName("UI/SD/player_status_dead.png"), new Vector2(x1, y1),
				false);
		if (deadIcon3 != null) {
			deadIcon3.setVisibility(View.INVISIBLE);
		}
		// 复活按钮
		reviveButton3 = WidgetFactory.addImageButtonAt(this, touchListener2,
				x1 + 53, y1 + 18, reviveBitmap1);
		if (reviveButton3 != null) {
			reviveButton3.setVisibility(View.INVISIBLE);
			reviveButton3.setTag(ButtonTag2.TAG_REVIVE3);
		}
		// 复活闪光图片
		reviveIcon3 = WidgetFactory.addImageViewFromPath(this, GameResources
				.toLocalizedPngName(GameResources
						.getButtonImagePath("but_revive_0.png"), true),
				new Vector2(x1 + 53, y1 + 18), false);
		if (reviveIcon3 != null) {
			reviveIcon3.setVisibility(View.INVISIBLE);
		}
		// 金币图片
		goldIcon3 = WidgetFactory.addImageViewFromPath(this, GameResources
				.toPngName("UI/SD/icon_gold.png"), new Vector2(x1 + 53, y1),
				false);
		if (goldIcon3 != null) {
			goldIcon3.setVisibility(View.INVISIBLE);
		}
		// 金币数值
		goldText3 = WidgetFactory.addOutlineLabel(this, "", Paint.Align.LEFT,
				new Rect(x1 + 78, y1, 70, 20), 12, 3.0f, fontColor,
				shadowColor, "font/MAFT____.TTF");
		if (goldText3 != null) {
			goldText3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Labels sit at (65, 10) scaled, with 140 scaled pixels per slot and text size 24; each
	 * countdown starts at 6 seconds.
	 */
	public void addCountdownTexts() {
		float x1 = (65 * DeviceInfo.screenScale.x);// countdown坐标
		float y1 = (10 * DeviceInfo.screenScale.y);// countdown坐标
		float xOffset2 = (140 * DeviceInfo.screenScale.x);// 相邻物品空格
		int fontColor = Color.argb(255, 252, 252, 252);
		int shadowColor = Color.argb(255, 43, 23, 0);
		// Player1
		float x2 = x1;
		float y2 = y1;
		countdownText1 = WidgetFactory.addOutlineLabel(this, "", Paint.Align.LEFT,
				new Rect(x2, y2, 70, 40), 24, 3.0f, fontColor, shadowColor,
				"font/MAFT____.TTF");
		countdownText1.setVisibility(View.INVISIBLE);
		countdown1 = 6.0f;
		// Player2
		x2 += xOffset2;
		countdownText2 = WidgetFactory.addOutlineLabel(this, "", Paint.Align.LEFT,
				new Rect(x2, y2, 70, 40), 24, 3.0f, fontColor, shadowColor,
				"font/MAFT____.TTF");
		countdownText2.setVisibility(View.INVISIBLE);
		countdown2 = 6.0f;
		// Player3
		x2 += xOffset2;
		countdownText3 = WidgetFactory.addOutlineLabel(this, "", Paint.Align.LEFT,
				new Rect(x2, y2, 70, 40), 24, 3.0f, fontColor,
				shadowColor, "font/MAFT____.TTF");
		countdownText3.setVisibility(View.INVISIBLE);
		countdown3 = 6.0f;
	}

	/**
	 * For players already dead at build time, the slot is marked downed and the revive option
	 * shown at once; showReviveOption hides any countdown setDownedState started, so no countdown
	 * runs even past level 10. Setting downedN here stops onEnter from applying the same state
	 * again.
	 */
	public void refreshDownedStates() {
		if (World.getInstance().player1.isDead()) {
			downed1 = true;
			setDownedState1(true);
			showReviveOption1();
		}
		if (World.getInstance().player2.isDead()) {
			downed2 = true;
			setDownedState2(true);
			showReviveOption2();
		}
		if (World.getInstance().player3.isDead()) {
			downed3 = true;
			setDownedState3(true);
			showReviveOption3();
		}
	}

	/**
	 * Refreshes the cost on each downed slot's label from World.getUpgradeCost; labels of other
	 * slots keep their old text.
	 */
	public void updateGoldText() {
		if (downed1) {
			goldText1.setText(String.format("%d", World.getInstance()
					.getUpgradeCost()));
		}
		if (downed2) {
			goldText2.setText(String.format("%d", World.getInstance()
					.getUpgradeCost()));
		}
		if (downed3) {
			goldText3.setText(String.format("%d", World.getInstance()
					.getUpgradeCost()));
		}
	}
	
	/**
	 * 更新复活时间
	 */
	public void updateCountdowns() {
		// Nothing happens when no countdown is shown or the world is paused, so pausing freezes
		// the timers.
		if (countdownText1.getVisibility() != View.INVISIBLE
					|| countdownText2.getVisibility() != View.INVISIBLE
					|| countdownText3.getVisibility() != View.INVISIBLE){
			if (!World.getInstance().isPaused()) {
				float deltaTime = MainController.deltaTime;
				if (countdownText1.getVisibility() == View.VISIBLE) {
					// The label shows whole seconds by dropping one step whenever its number is at
					// or above the time left. From 6.0 in 0.1 s steps, 5.9 turns 6 into 5 and 5.0
					// turns 5 into 4; the label falls at most one step per call.
					countdown1 -= deltaTime;//复活倒计时
					String text = countdownText1.getText().toString();
					int textInt = AssetUtil.parseIntOrNegOne(text);
					if (textInt >= countdown1) {
						text = String.format("%d", textInt - 1);
						countdownText1.setText(text);
					}
					// Under one second left, the revive option replaces the countdown; it hides
					// the label and resets countdown1 to 6, so this branch stops running.
					if (countdown1 < 1.0f) {
						showReviveOption1();
					}
				}
				//玩家2
				if (countdownText2.getVisibility() == View.VISIBLE) {
					countdown2 -= deltaTime;
					String text = countdownText2.getText().toString();
					int textInt = AssetUtil.parseIntOrNegOne(text);
					if (textInt >= countdown2) {
						text = String.format("%d", textInt - 1);
						countdownText2.setText(text);
					}
					if (countdown2 < 1.0f) {
						showReviveOption2();
					}
				}
				//玩家3
				if (countdownText3.getVisibility() == View.VISIBLE) {
					countdown3 -= deltaTime;
					String text = countdownText3.getText().toString();
					int textInt = AssetUtil.parseIntOrNegOne(text);
					if (textInt >= countdown3) {
						text = String.format("%d", textInt - 1);
						countdownText3.setText(text);
					}
					if (countdown3 < 1.0f) {
						showReviveOption3();
					}
				}
			}
		}
	}
	
	/**
	 * 复活闪光
	 */
	public void updateReviveBlink() {
		// With no revive button visible, the blink timer and alpha are left unchanged.
		if (reviveButton1.getVisibility() == View.INVISIBLE
				&& reviveButton2.getVisibility() == View.INVISIBLE && reviveButton3
			.getVisibility() == View.INVISIBLE) {
			return;
		}
		reviveTimer += MainController.deltaTime;
		int alpha = (int) (reviveTimer / 0.04167f);// 按每秒24帧换算帧数
		// Frames 0-10 hide the flash, 11-20 add 25 per call, 21-30 hold, 31-40 subtract 25 per
		// call, and after that the timer restarts the cycle.
		if (alpha <= 10) {//闪光间隔
			reviveAlpha = 0;
		} else if (alpha <= 20) {
			reviveAlpha += 25;
		} else if (alpha <= 30) {
			// 保持当前透明度
		} else if (alpha <= 40) {
			reviveAlpha -= 25;
		} else {
			reviveTimer = 0;
		}
		// The steps count calls, not frames, so frequent calls could push the sum past 255 or
		// below 0; clamping keeps it a valid alpha.
		if (reviveAlpha > 255) {
			reviveAlpha = 255;
		} else if (reviveAlpha < 0) {
			reviveAlpha = 0;
		}
		//复活的闪光
		reviveIcon1.setAlpha(reviveAlpha);
		reviveIcon2.setAlpha(reviveAlpha);
		reviveIcon3.setAlpha(reviveAlpha);
	}

	/**
	 * 玩家1可以复活
	 */
	public void showReviveOption1() {
		countdownText1.setVisibility(View.INVISIBLE);
		countdown1 = 6.0f;//复活倒计时
		reviveButton1.setVisibility(View.VISIBLE);//显示复活按钮1
		goldIcon1.setVisibility(View.VISIBLE);//显示金币图标
		reviveIcon1.setVisibility(View.VISIBLE);//显示复活闪光图片
		// The cost is read from World.getUpgradeCost each time the option is shown.
		goldText1.setText(String.format("%d", World.getInstance().getUpgradeCost()));
		goldText1.setVisibility(View.VISIBLE);//金币数量
		// Until the revive tutorial is done, the help pointer goes to this slot's button at x 98
		// (plus 140 or 280 scaled pixels for slots 2 and 3) and y 305 scaled; at scale 1.5, slot 2
		// gets 308, 457.5.
		if (!firstRunDone) {
			float x1 = 98;
			float y1 = (305 * DeviceInfo.screenScale.y);
			Vector2 helpPos = new Vector2(x1, y1);
			controller.setHelpPosition(true, helpPos);
		}
	}
	
	/**
	 * 玩家2可以复活
	 */
	public void showReviveOption2() {
		countdownText2.setVisibility(View.INVISIBLE);
		countdown2 = 6.0f;
		reviveButton2.setVisibility(View.VISIBLE);
		goldIcon2.setVisibility(View.VISIBLE);
		reviveIcon2.setVisibility(View.VISIBLE);
		goldText2.setText(String.format("%d",
				World.getInstance().getUpgradeCost()));
		goldText2.setVisibility(View.VISIBLE);
		if (!firstRunDone) {
			float x1 = 98;
			x1 += (140 * DeviceInfo.screenScale.x);
			float y1 = (305 * DeviceInfo.screenScale.y);
			Vector2 helpPos = new Vector2(x1, y1);
			controller.setHelpPosition(true, helpPos);
		}
	}
	
	/**
	 * 玩家3可以复活
	 */
	public void showReviveOption3() {
		countdownText3.setVisibility(View.INVISIBLE);
		countdown3 = 6.0f;
		reviveButton3.setVisibility(View.VISIBLE);
		goldIcon3.setVisibility(View.VISIBLE);
		reviveIcon3.setVisibility(View.VISIBLE);
		goldText3.setText(String.format("%d",
				World.getInstance().getUpgradeCost()));
		goldText3.setVisibility(View.VISIBLE);
		if (!firstRunDone) {
			float x1 = 98;
			x1 += (280 * DeviceInfo.screenScale.x);
			float y1 = (305 * DeviceInfo.screenScale.y);
			Vector2 helpPos = new Vector2(x1, y1);
			controller.setHelpPosition(true, helpPos);
		}
	}
	
	/*--------------复活-------------*/
	
	/**
	 * 复活	R1
	 */
	public void selectPlayer1() {
		// Hands player1 to controller.onPlayerDeath, then the first time only marks the revive
		// tutorial done both here and in the current record, so later revive options skip the help
		// pointer.
		controller.onPlayerDeath(World.getInstance().player1);
		if (!firstRunDone) {
			firstRunDone = true;
			GameRecordMgr.getInstance().currentRecord().tutorial.reviveStep = 1;
		}
		SoundManager.getInstance().playSoundById(1001);
	}

	public void selectPlayer2() {
		// Same as selectPlayer1, for player2.
		controller.onPlayerDeath(World.getInstance().player2);
		if (!firstRunDone) {
			firstRunDone = true;
			GameRecordMgr.getInstance().currentRecord().tutorial.reviveStep = 1;
		}
		SoundManager.getInstance().playSoundById(1001);
	}

	public void selectPlayer3() {
		// Same as selectPlayer1, for player3.
		controller.onPlayerDeath(World.getInstance().player3);
		if (!firstRunDone) {
			firstRunDone = true;
			GameRecordMgr.getInstance().currentRecord().tutorial.reviveStep = 1;
		}
		SoundManager.getInstance().playSoundById(1001);
	}
	
	public void onEndTurn() {
		// Opens the controller's menu, then plays sound 1001 like the other handlers.
		controller.openMenu();
		SoundManager.getInstance().playSoundById(1001);//音效
	}

	public void onRequestAuto() {
		// Only sets GuideManager.guideActive and plays the sound; nothing in this class changes.
		GuideManager.getInstance().guideActive = true;
		SoundManager.getInstance().playSoundById(1001);
	}

/*--------------自动战斗等--------------*/
	public void toggleAutoPlayer1() {
		// In guide mode, auto toggling works only at guide step 4.
		if (multiplayer && !GuideManager.getInstance().isAtStep4())
			return;
		
		// Flips facingEnemy and shows autoBitmap when it becomes true and stopBitmap when it
		// becomes false.
		World.getInstance().player1.facingEnemy = !World.getInstance().player1.facingEnemy;//自动战斗
		Bitmap curShowIcon1 = (World.getInstance().player1.facingEnemy ? autoBitmap
				: stopBitmap);//自动战斗图片，手动战斗图片
		autoButton1.setImageBitmap(curShowIcon1);
		SoundManager.getInstance().playSoundById(1001);
	}
	
	public void toggleAutoPlayer2() {
		// Same step-4 gate as slot 1.
		if (multiplayer) {
			if (!GuideManager.getInstance().isAtStep4()) {
				return;
			}
		}
		World.getInstance().player2.facingEnemy = (!World.getInstance().player2.facingEnemy);
		Bitmap curShowIcon2 = (World.getInstance().player2.facingEnemy ? autoBitmap
				: stopBitmap);
		autoButton2.setImageBitmap(curShowIcon2);
		SoundManager.getInstance().playSoundById(1001);
	}
	
	public void toggleAutoPlayer3() {
		// Same step-4 gate as slot 1.
		if (multiplayer) {
			if (!GuideManager.getInstance().isAtStep4()) {
				return;
			}
		}
		World.getInstance().player3.facingEnemy = (!World.getInstance().player3.facingEnemy);
		Bitmap curShowIcon3 = (World.getInstance().player3.facingEnemy ? autoBitmap
				: stopBitmap);
		autoButton3.setImageBitmap(curShowIcon3);
		SoundManager.getInstance().playSoundById(1001);
	}
	/*--------------自动战斗等--------------*/
	
	public void focusPlayer1() {
		// Sets the world focus on player1 and asks the controller to focus on it, with the same
		// guide-step-2 gate as slots 2 and 3.
		if (multiplayer) {
			if (!GuideManager.getInstance().isAtStep2()) {
				return;
			}
		}
		World world = World.getInstance();
		world.setFocus(world.player1, true);
		controller.focusOnCharacter(world.player1);
		SoundManager.getInstance().playSoundById(1001);
	}

}
