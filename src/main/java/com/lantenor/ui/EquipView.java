/*
 * Builds the inventory screen for one of three party characters: a bag shown 16 items per page,
 * the equipped items with their gem sockets, stat-point buttons, HP and EXP bars and queued
 * tutorial hints. Equip, unequip, sell, gem and back actions do not change game state here; they
 * write an action code and payload into touchState for the rest of the game to act on. Results
 * come back through the request*Refresh methods, which only raise flags that onEnter later
 * consumes before it advances the arrow, swap, coin and glow timers. init must run before anything
 * else, since every refresh and hideArrows use the lists and views it creates, and onInit recycles
 * the bitmaps and nulls those lists again.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.lantenor.callback.TouchListener;
import com.lantenor.callback.ValueCallback;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;
import com.lantenor.util.SoundManager;
import com.lantenor.util.TextLabel;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.GLDrawable;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.game.ExpTable;
import com.lantenor.game.PlayerModel;
import com.lantenor.game.World;
import com.lantenor.b.actor.Rect;
import com.lantenor.b.actor.Vector2;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;
import com.lantenor.herocn.R;
import com.lantenor.gfx.Texture2D;
import com.lantenor.gfx.TextureCache;

public class EquipView extends UIView implements ValueCallback, TouchListener,
		GLDrawable {

	/**
	 * Full width of the HP and EXP bars in pixels: 61 design units times the horizontal screen
	 * scale. updateBars divides it back by the scale to work in unscaled units.
	 */
	public static final int slotWidth = (int) (61f * DeviceInfo.screenScale.x);
	/**
	 * Height given to the HP and EXP bar views: 2 design units times the vertical screen scale.
	 */
	public static final int slotHeight = (int) (2f * DeviceInfo.screenScale.y);
	/**
	 * Touch area tested in onTouchEvent against raw event coordinates, with no screenScale
	 * applied; a press inside it opens the job tooltip.
	 */
	public static final Rect leftPanelRect = new Rect(0f, 60f, 105f, 150f);
	public static final Rect rightPanelRect = new Rect(0f, 140f, 220f, 370f);

	/**
	 * Item waiting on the sell dialog from confirmSell; onResult sells it only when the dialog
	 * answers with index 1.
	 */
	ItemInstance sellItem;
	/**
	 * Amount the coin label still lags the real gold; the label shows gold minus this value, and
	 * updateStatScroll eases it toward zero.
	 */
	public float statScroll;
	ImageButton backButton;
	ImageButton dropButton;
	ImageButton prevPageButton;
	ImageButton nextPageButton;
	ImageButton addStrButton;
	ImageButton addMagButton;
	ImageButton addDexButton;
	ImageButton toggle1Button;
	ImageButton toggle2Button;
	ImageButton toggle3Button;
	ImageView p1DeadIcon;
	ImageView p2DeadIcon;
	ImageView p3DeadIcon;
	Button hintButton1;
	Button hintButton2;
	Button hintButton3;
	/**
	 * Child of itemPopup, not of this view, so dismissPopups removes it through itemPopup.
	 */
	ImageButton popupDetailView = null;
	ImageView selectedFrame;

	float hintTimer;
	/**
	 * Resting scale chosen by playSelectAnim: 0.8 for materials with a level outside 0..99,
	 * otherwise 1.0.
	 */
	float hintScale;
	/**
	 * Time into the 0.4 s arrow bob cycle run by updateArrowBob.
	 */
	float arrowBobTimer;
	float pendingOffset;
	/**
	 * Seconds into the 0.6 s colour cycle of the stat-points label; refreshStatLabels resets it to
	 * zero.
	 */
	float glowPhase;
	/**
	 * Resting top y of the comparison arrows, set in setupPlayerHeads; positionArrow lifts arrows
	 * above it by the bob offset.
	 */
	float arrowBaseY;
	/**
	 * Bag page shown, kept at 0 or 1 by prevPage and nextPage; page p covers bag slots p*16 to
	 * p*16+15.
	 */
	int pageIndex;
	/**
	 * Copy of the save record's statHintShown; set to 1 and written back the first time a stat
	 * point is spent.
	 */
	int gemHintShown;
	/**
	 * Copy of the save record's materialHintShown; while 0, tapping a material records the flag
	 * instead of opening its popup.
	 */
	int tutorialFlag;

	/**
	 * Set with equipAnimPending by startSwap and cleared by checkPendingAnims when the bag item's
	 * motion ends; while either is set, startSwap ignores new swaps.
	 */
	public boolean bagAnimPending;
	public boolean equipAnimPending;
	/**
	 * Refresh requests raised between onEnter calls; onEnter runs the matching rebuild and clears
	 * each flag.
	 */
	boolean equipRefreshPending = false;
	boolean bagRefreshPending = false;
	boolean barRefreshPending = false;
	boolean statRefreshPending = false;
	/**
	 * True while the job tooltip is open; further presses are refused until dismissPopups closes
	 * it.
	 */
	boolean touchLocked;

	OnTouchListener touchListener;

	ItemInfoView itemPopup;
	/**
	 * Views for the equipped items and their socketed gems, kept so clearEquipViews can remove
	 * them before a rebuild.
	 */
	ArrayList<ItemDragView> equipItemViews;
	ArrayList<ItemDragView> bagItemViews;
	/**
	 * Character whose equipment and stats are shown; equip, unequip and gem actions pass it as
	 * touchState.data.
	 */
	CharacterModel player;

	Bitmap buyBitmap1;
	Bitmap buyBitmap2;
	Bitmap hpBarBitmap;
	Bitmap expBarBitmap;
	Bitmap addBitmap0;
	Bitmap addBitmap1;
	Bitmap addBitmap2;
	Bitmap dropBitmap1;
	Bitmap dropBitmap2;
	Bitmap backBitmap;
	Bitmap nextBitmap;
	Texture2D equipBg;
	Texture2D playerBg;
	PlayerModel avatar;
	/**
	 * Every view refreshStatLabels adds, so the next refresh can remove them all before
	 * rebuilding.
	 */
	ArrayList statLabelViews;

	TextLabel statPointsLabel;
	TextLabel hpLabel;
	TextLabel expLabel;
	TextLabel slotLabel;
	TextLabel secondStatLabel;
	TextLabel statValueLabel;
	TextLabel levelLabel;
	TextLabel coinLabel;

	ImageView pageImage;
	ImageView hpBar;
	ImageView expBar;
	ImageView hintIconA;
	ImageView hintIconB;
	/**
	 * Pending HintWindows in order; only the head is attached, and dismissHint moves on to the
	 * next.
	 */
	ArrayList hintQueue;
	/**
	 * Equipped and bag item views animating in the current swap, chosen by startSwap and polled by
	 * checkPendingAnims.
	 */
	ItemDragView selectedEquip;
	ItemDragView selectedBag;
	ImageView p1ArrowUp;
	ImageView p2ArrowUp;
	ImageView p3ArrowUp;
	ImageView p1ArrowDown;
	ImageView p2ArrowDown;
	ImageView p3ArrowDown;
	IntroWindow tooltip;
	HintWindow statHint;

	/**
	 * Adds a transparent full-screen view first, so it sits beneath every widget init adds
	 * afterwards.
	 */
	public EquipView(Context context) {
		super(context);

		touchListener = new ItemTouchListener(this);

		UIView view = new UIView(MainController.context);
		view.setBackgroundColor(Color.alpha(0));

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				GameResources.getScreenWidth(),
				GameResources.getScreenHeight(), 0, 0);
		addView(view, params);
		init();

	}

	/**
	 * Eases statScroll toward zero in steps that grow with the gap: 0.5 up to 5, 1 up to 10, 10 up
	 * to 50, otherwise a fifth of the gap. Example: 200 steps to 160, 30 steps to 20 then 10, and
	 * 10 then falls by 1 per call.
	 */
	public void updateStatScroll() {

		if (statScroll != 0.0f) {
			float delta = Math.abs(statScroll);
			if (delta <= 5) {
				delta = 0.5f;
			} else if (delta <= 10) {
				delta = 1.0f;
			} else if (delta <= 50) {
				delta = 10f;
			} else {
				delta = delta / 5.0f;
			}

			if (statScroll > 0) {
				statScroll -= delta;
			} else {
				statScroll += delta;
			}

			// Snaps leftovers under 1 to zero so the half-unit steps cannot leave the label a
			// fraction away from the real gold.
			if (Math.abs(statScroll) < 1.0f) {
				statScroll = 0f;
			}

			String fmt = String.format("%d",
					World.getInstance().gold - (int) statScroll);
			coinLabel.text = fmt;
			coinLabel.invalidate();
		}
	}

	/**
	 * Advances the swap motions started by startSwap; once a motion ends, the matching refresh is
	 * requested. onEnter checks the refresh flags before calling this, so the rebuild happens on
	 * the next onEnter call.
	 */
	public void checkPendingAnims() {
		if (equipAnimPending) {
			boolean finished = selectedEquip.updateMotion();

			if (finished) {
				equipAnimPending = false;
				selectedEquip.animating = false;
				requestEquipRefresh();
			}
		}

		if (bagAnimPending) {
			boolean finished = selectedBag.updateMotion();

			if (finished) {
				bagAnimPending = false;
				selectedBag.animating = false;
				requestBagRefresh();
			}
		}
	}

	/**
	 * Adds the static panel images (coin bar, stat panel, stat-point bar, bag and equipment
	 * backgrounds) at design positions scaled to the screen.
	 */
	public void addBackgrounds() {
		Bitmap bitmap;
		bitmap = AssetUtil.loadScaledBitmap("UI/SD/bar_coin.png",
				DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bitmap, new Vector2(
				259 * DeviceInfo.screenScale.x, 28 * DeviceInfo.screenScale.y),
				false);

		bitmap = AssetUtil.loadScaledBitmap("UI/SD/bg_bag_Properties.png",
				DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bitmap, new Vector2(0,
				281 * DeviceInfo.screenScale.y), false);

		bitmap = AssetUtil.loadScaledBitmap("UI/SD/bar_statp.png",
				DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bitmap, new Vector2(0,
				240 * DeviceInfo.screenScale.y), false);

		bitmap = AssetUtil.loadScaledBitmap("UI/SD/bg_bag_bag.png",
				DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bitmap, new Vector2(
				265 * DeviceInfo.screenScale.x, 60 * DeviceInfo.screenScale.y),
				false);

		bitmap = AssetUtil.loadScaledBitmap("UI/SD/bg_bag_eq.png",
				DeviceInfo.screenScale.x, DeviceInfo.screenScale.y);
		WidgetFactory.addImageView(this, bitmap, new Vector2(
				105 * DeviceInfo.screenScale.x, 55 * DeviceInfo.screenScale.y),
				false);

	}

	/**
	 * Queues the first-stat-point hint; like the other show*Hint methods it only adds to
	 * hintQueue, and showNextHint attaches it later.
	 */
	public void showIntroHint() {
		String info = GameResources
				.getLocalizedString(R.string.HINT_INFO_5);
		Vector2 location = new Vector2(60 * DeviceInfo.screenScale.x,
				130 * DeviceInfo.screenScale.y);
		HintWindow hint = new HintWindow(MainController.context);
		hint.showHint(info, location);
		hint.callback = this;
		hintQueue.add(hint);
	}

	public void noOpUpdate() {

	}

	public void onTutorialStep() {

	}

	public void showBagHint() {
		String info = GameResources
				.getLocalizedString(R.string.HINT_INFO_3);
		Vector2 location = new Vector2(172 * DeviceInfo.screenScale.x,
				50 * DeviceInfo.screenScale.y);
		HintWindow hint = new HintWindow(MainController.context);
		boolean cont = true;
		hint.showHintWithContinue(info, location, 0, cont);
		hint.callback = this;
		hintQueue.add(hint);
	}

	public void showGemHint() {
		String info = GameResources
				.getLocalizedString(R.string.HINT_INFO_2);
		Vector2 location = new Vector2(320 * DeviceInfo.screenScale.x,
				285 * DeviceInfo.screenScale.y);
		HintWindow hint = new HintWindow(MainController.context);
		boolean cont = true;
		hint.showHintWithContinue(info, location, 3, cont);
		hint.callback = this;
		hintQueue.add(hint);
	}

	/**
	 * Attaches the head of the queue, if any, leaving the rest queued until it is dismissed.
	 */
	public void showNextHint() {
		if (hintQueue.size() != 0) {
			HintWindow view = (HintWindow) hintQueue.get(0);
			addView(view);
		}
	}

	/**
	 * Drops the head of the queue and attaches the next hint. onRelease calls this after removing
	 * the released window, so that window is expected to be the head.
	 */
	public void dismissHint() {
		if (hintQueue.size() != 0) {
			HintWindow view = (HintWindow) hintQueue.get(0);
			hintQueue.remove(view);
			showNextHint();
		}
	}

	/**
	 * Flashes the stat-points label while player.level, which serves here as the unspent point
	 * count, is above zero: orange for the first 0.3 s of each 0.6 s cycle, then near-white.
	 * Example: glowPhase 0.45 gives near-white.
	 */
	public void updateGlow() {
		if (player.level > 0) {
			glowPhase += MainController.deltaTime;
			if (glowPhase > 0.6f) {
				glowPhase = 0.0f;
			}
			int color;
			float v = glowPhase;
			if (v < 0.6f * 0.5f) {
				color = Color.argb(255, 246, 167, 65);
			} else {
				color = Color.argb(255, 255, 250, 242);
			}

			statPointsLabel.color = color;
			statPointsLabel.invalidate();
		}
	}

	public void onCloseClick() {
		SoundManager.getInstance().playSoundById(1001);
		dismissPopups();
	}

	public void onBackToGame() {
		SoundManager.getInstance().playSoundById(1001);
		touchState.action = ActionType.ACTION_BACK_TO_GAME;
	}

	/**
	 * Steps back one bag page, stopping at 0, loads that page's indicator image (page1.png for
	 * index 0), rebuilds the bag views and closes any popup.
	 */
	public void prevPage() {
		SoundManager.getInstance().playSoundById(1001);
		pageIndex--;
		if (pageIndex < 0) {
			pageIndex = 0;
		}
		String filePath = String.format("UI/SD/page%d.png", pageIndex + 1);
		String path = GameResources.toPngName(filePath);
		Bitmap bitmap = AssetUtil.loadBitmap(path);
		pageImage.setImageBitmap(bitmap);
		refreshBag();
		dismissPopups();
	}

	/**
	 * Steps forward one bag page, stopping at index 1; on the last page it reloads page2.png and
	 * rebuilds the same views.
	 */
	public void nextPage() {
		SoundManager.getInstance().playSoundById(1001);
		pageIndex++;
		if (pageIndex >= 1) {
			pageIndex = 1;
		}
		String filePath = String.format("UI/SD/page%d.png", pageIndex + 1);
		String path = GameResources.toPngName(filePath);
		Bitmap bitmap = AssetUtil.loadBitmap(path);
		pageImage.setImageBitmap(bitmap);
		refreshBag();
		dismissPopups();
	}

	/**
	 * Switches the shown character to the first one. The rebuild order matters: avatar, stats and
	 * equipment follow the new player, and bag icon visibility is recomputed last because it
	 * depends on what that player can equip.
	 */
	public void selectPlayer1() {
		SoundManager.getInstance().playSoundById(1001);
		dismissPopups();
		player = World.getInstance().player1;
		refreshAvatar();
		refreshStatLabels();
		refreshEquip();
		// The dark overlay is hidden on the chosen head and shown on the other two, marking which
		// character is selected.
		p1DeadIcon.setVisibility(View.INVISIBLE);
		p2DeadIcon.setVisibility(View.VISIBLE);
		p3DeadIcon.setVisibility(View.VISIBLE);
		updateBars();
		updateBagItemsVisibility();
	}

	public void selectPlayer2() {
		SoundManager.getInstance().playSoundById(1001);
		dismissPopups();
		player = World.getInstance().player2;
		refreshAvatar();
		refreshStatLabels();
		refreshEquip();
		p1DeadIcon.setVisibility(View.VISIBLE);
		p2DeadIcon.setVisibility(View.INVISIBLE);
		p3DeadIcon.setVisibility(View.VISIBLE);
		updateBars();
		updateBagItemsVisibility();
	}

	public void selectPlayer3() {
		SoundManager.getInstance().playSoundById(1001);
		dismissPopups();
		player = World.getInstance().player3;
		refreshAvatar();
		refreshStatLabels();
		refreshEquip();
		p1DeadIcon.setVisibility(View.VISIBLE);
		p2DeadIcon.setVisibility(View.VISIBLE);
		p3DeadIcon.setVisibility(View.INVISIBLE);
		updateBars();
		updateBagItemsVisibility();
	}

	/**
	 * Spends one unspent point on baseStr; does nothing when none remain. The first spend writes
	 * statHintShown to the save record so the intro hint does not return.
	 */
	public void addStrength() {
		SoundManager.getInstance().playSoundById(1001);
		dismissPopups();
		if (player.level != 0) {
			if (gemHintShown == 0) {
				RecordSlot rs = GameRecordMgr.getInstance().currentRecord();
				rs.stats.statHintShown = 1;
				gemHintShown = 1;
				onTutorialStep();
			}

			player.baseStr++;
			player.level--;
			// Hides all three add buttons once no points remain; refreshStatLabels, which runs
			// next, also leaves them out while the count is zero or below.
			if (player.level <= 0) {
				addStrButton.setVisibility(View.INVISIBLE);
				addDexButton.setVisibility(View.INVISIBLE);
				addMagButton.setVisibility(View.INVISIBLE);
			}
			refreshStatLabels();
			updateBars();
		}
	}

	/**
	 * Same flow as addStrength, adding to baseInt.
	 */
	public void addMagic() {
		SoundManager.getInstance().playSoundById(1001);
		dismissPopups();
		if (player.level != 0) {
			if (gemHintShown == 0) {
				RecordSlot rs = GameRecordMgr.getInstance().currentRecord();
				rs.stats.statHintShown = 1;
				gemHintShown = 1;
				onTutorialStep();
			}

			player.baseInt++;
			player.level--;
			if (player.level <= 0) {
				addStrButton.setVisibility(View.INVISIBLE);
				addDexButton.setVisibility(View.INVISIBLE);
				addMagButton.setVisibility(View.INVISIBLE);
			}
			refreshStatLabels();
			updateBars();
		}
	}

	/**
	 * Same flow as addStrength, adding to baseDex.
	 */
	public void addDexterity() {
		SoundManager.getInstance().playSoundById(1001);
		dismissPopups();
		if (player.level != 0) {
			if (gemHintShown == 0) {
				RecordSlot rs = GameRecordMgr.getInstance().currentRecord();
				rs.stats.statHintShown = 1;
				gemHintShown = 1;
				onTutorialStep();
			}

			player.baseDex++;
			player.level--;
			if (player.level <= 0) {
				addStrButton.setVisibility(View.INVISIBLE);
				addDexButton.setVisibility(View.INVISIBLE);
				addMagButton.setVisibility(View.INVISIBLE);
			}
			refreshStatLabels();
			updateBars();
		}
	}

	/**
	 * Recycles the bitmaps from loadBitmaps and setupBars, so both must have run first; views
	 * still showing these bitmaps cannot draw them afterwards.
	 */
	public void recycleBitmaps() {
		dropBitmap1.recycle();
		dropBitmap2.recycle();
		backBitmap.recycle();
		nextBitmap.recycle();
		buyBitmap1.recycle();
		buyBitmap2.recycle();
		addBitmap0.recycle();
		addBitmap1.recycle();
		addBitmap2.recycle();
		hpBarBitmap.recycle();
		expBarBitmap.recycle();
	}

	public void loadBitmaps() {
		dropBitmap1 = AssetUtil.loadBitmap("UI/SD/icon_drop_1.png");
		dropBitmap2 = AssetUtil.loadBitmap("UI/SD/icon_drop_2.png");
		backBitmap = AssetUtil.loadBitmap("UI/SD/but__back1.png");
		nextBitmap = AssetUtil.loadBitmap("UI/SD/but__next1.png");
		buyBitmap1 = AssetUtil.loadBitmap("UI/SD/but_buy1.png");
		buyBitmap2 = AssetUtil.loadBitmap("UI/SD/but_buy2.png");
		addBitmap0 = AssetUtil.loadBitmap("UI/SD/but_add0.png");
		addBitmap1 = AssetUtil.loadBitmap("UI/SD/but_add1.png");
		addBitmap2 = AssetUtil.loadBitmap("UI/SD/but_add2.png");
	}

	/**
	 * Releases bitmaps and drops every view list; the refresh methods need init to create the
	 * lists again before they can run.
	 */
	@Override
	public void onInit() {
		recycleBitmaps();
		if (equipItemViews != null) {
			equipItemViews.clear();
			equipItemViews = null;
		}
		if (bagItemViews != null) {
			bagItemViews.clear();
			bagItemViews = null;
		}
		if (statLabelViews != null) {
			statLabelViews.clear();
			statLabelViews = null;
		}
		if (hintQueue != null) {
			hintQueue.clear();
			hintQueue = null;
		}
	}

	public void onAttachNone(int position) {

	}

	/**
	 * Adds a gem icon for an equipment socket; itemLevel 0 means the socket is empty and nothing
	 * is added. Gem views go into equipItemViews so clearEquipViews removes them with the
	 * equipment.
	 */
	public void addItemView(int itemLevel, int slot) {
		if (itemLevel != 0) {
			ItemDragView itemView = new ItemDragView(MainController.context);
			addView(itemView);
			itemView.actionHandler = this;
			itemView.bindItem(itemLevel, slot);
			equipItemViews.add(itemView);
		}
	}

	/**
	 * Starts a swap animation between an equipped item and a bag item, matched by item level. The
	 * equipped view travels from its current layout position to the bag slot, and the bag view
	 * travels from its last drag position to the equipment slot.
	 */
	public void startSwap(int eqItemLevel, int position, int bgItemLevel,
			int bgPosition) {
		if (this.equipAnimPending || this.bagAnimPending) {
			return;
		}
		this.equipAnimPending = true;
		this.bagAnimPending = true;
		this.selectedEquip = null;
		this.selectedBag = null;
		Vector2 start = ItemDragView.slotPosition(position, true);
		Vector2 end = ItemDragView.slotPosition(bgPosition, false);
		ItemDragView itemView;
		// Takes the first view in each list whose item level matches; the search leaves
		// selectedEquip or selectedBag null when nothing matches.
		for (int i = 0; i < this.equipItemViews.size(); i++) {
			itemView = (ItemDragView) this.equipItemViews.get(i);
			if (itemView.item.level == eqItemLevel) {
				this.selectedEquip = itemView;
				// The stage calls this on the logic thread; views are raised on the UI thread.
				post(this.selectedEquip::bringToFront);
				break;
			}
		}
		for (int i = 0; i < this.bagItemViews.size(); i++) {
			itemView = (ItemDragView) this.bagItemViews.get(i);
			if (itemView.item.level == bgItemLevel) {
				this.selectedBag = itemView;
				post(this.selectedBag::bringToFront);
				break;
			}
		}
		this.selectedEquip.startMove(end,
				new Vector2(this.selectedEquip.getLeft(), this.selectedEquip
						.getTop()));
		this.selectedBag.startMove(start, this.selectedBag.dragPosition);
	}

	/**
	 * Answer from the sell dialog: index 0 closes it, index 1 closes it and posts the sale of
	 * sellItem.
	 */
	@Override
	public void onResult(int index, MessageDialog view) {
		if (index == 0) {
			removeView(view);
		} else if (index == 1) {
			removeView(view);
			sellItem(sellItem);
		}
	}

	/**
	 * Posts an ACTION_ITEM_GEM request carrying the gem, the player, the equipment id in startX
	 * and the socket in startY. Example: attachSlot 122 gives id 102 and position 2. A null item
	 * does nothing, and an unlisted attachSlot is only logged.
	 */
	public void attachGem(int attachSlot, ItemInstance item) {
		int position = -1;
		int id = -1;
		dismissPopups();
		if (item != null) {
			// tens digit picks the equipment slot, ones digit the gem socket
			switch (attachSlot) {
			case 111:
				position = 1;
				id = 101;
				break;

			case 112:
				id = 101;
				position = 2;
				break;

			case 121:
				position = 1;
				id = 102;
				break;

			case 122:
				id = 102;
				position = 2;
				break;

			case 131:
				position = 1;
				id = 103;
				break;

			case 132:
				id = 103;
				position = 2;
				break;

			default:
				break;

			}
			if ((id >= 0) && (position >= 0)) {
				touchState.action = ActionType.ACTION_ITEM_GEM;
				touchState.extra = item;
				touchState.data = player;
				touchState.startX = id;
				touchState.startY = position;
			} else {
				AssetUtil.log(String.format("gemItem, attachSlot wrong = %d",
						attachSlot));
			}
		}
	}

	/**
	 * Shows a stat explanation for hint button 0, 1 or 2, taking the string id from one base for
	 * job 3 and another for other jobs, plus the button id. The x position is 25 unscaled plus 83
	 * scaled units per button; with scale 1, button 2 sits at 191.
	 */
	public void showStatHint(View view) {
		dismissPopups();
		int tag = view.getId();
		String info;

		if (this.player.job == 3) {
			info = GameResources.getLocalizedString(2131034226 + tag);
		} else {
			info = GameResources.getLocalizedString(2131034223 + tag);
		}
		float wrapWidth = 83f * DeviceInfo.screenScale.x;
		float position = 25f;
		position += wrapWidth * tag;
		Vector2 location = new Vector2(position, 255f * DeviceInfo.screenScale.y);
		statHint = new HintWindow(MainController.context);
		statHint.showHintAt(info, location, 2);
		statHint.callback = this;
		addView(statHint);
		AssetUtil.logVerbose("EquiView, showStatHint: ========= button id = " + tag);
	}

	/**
	 * The button id is used directly as the bag index of the item to equip.
	 */
	public void onItemButtonTouched(ImageButton button) {
		int id = button.getId();

		ItemInstance item = World.getInstance().itemBag.getItem(id);
		SoundManager.getInstance()
				.playSoundById(1001);
		equipItem(item);
	}

	/**
	 * Moves an arrow up by offset from arrowBaseY, keeping its width, height and left edge.
	 * Example: arrowBaseY 27 and offset 10 place its top at 17.
	 */
	public void positionArrow(ImageView view, float offset) {
		float x = view.getWidth();
		float y = view.getHeight();
		float x1 = view.getLeft();
		int intY = (int) (arrowBaseY - offset);
		AbsoluteLayout.LayoutParams animPosition = new AbsoluteLayout.LayoutParams(
				(int) x, (int) y, (int) x1, intY);
		view.setLayoutParams(animPosition);
	}

	@Override
	public void onClose(HintWindow view) {

	}

	/**
	 * Replaces any open item popup with one for item; a null item just closes it. The popup's
	 * second argument is true only when the item is not limited and the current player's equip
	 * flag for it is nonzero.
	 */
	public void showItemPopup(ItemInstance item) {
		super.onEnter();
		if (itemPopup != null) {
			removeView(itemPopup);
			itemPopup = null;
		}

		if (popupDetailView != null) {
			removeView(popupDetailView);
			popupDetailView = null;
		}

		if (item != null) {
			if (item.isMaterial()) {
				// The first material tapped is consumed by the tutorial: the flag is saved in the
				// record and no popup opens.
				if (tutorialFlag == 0) {
					onAttachNone(item.level);
					RecordSlot rs = GameRecordMgr.getInstance()
							.currentRecord();
					rs.stats.materialHintShown = 1;
					tutorialFlag = 1;
					return;
				}
			}
			boolean result = !item.isLimited()
					&& (player.getEquipFlag(item) != 0);
			itemPopup = new ItemInfoView(MainController.context);
			itemPopup.equipPanel = this;
			itemPopup.showItem(item, result, 1);
			addView(itemPopup);
		}

	}

	/**
	 * Adds a view for an equipped (true) or bag (false) item and records it in the matching list
	 * so the clear methods can remove it.
	 */
	public void addItemViewFor(ItemInstance item, boolean equipped) {
		if (item != null) {
			ItemDragView itemView = new ItemDragView(MainController.context);
			addView(itemView);
			itemView.actionHandler = this;
			itemView.setItem(item, equipped);
			if (equipped) {
				equipItemViews.add(itemView);
			} else {
				bagItemViews.add(itemView);
			}
		}
	}

	/**
	 * Moves the selection frame onto rect and pops it from 1.2x to normal size around its centre
	 * over 250 ms.
	 */
	public void playSelectAnim(Rect rect, ItemInstance item) {

		float scale = 1.0f;
		if ((item.level < 0 || item.level >= 100) && item.isMaterial()) {
			scale = 0.8f;
		}
		hintScale = scale;

		Animation motion = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		motion.setDuration((long) 250);
		selectedFrame.startAnimation(motion);
		selectedFrame.setVisibility(View.VISIBLE);
		int width = (int) rect.size.width;
		int height = (int) rect.size.height;
		int x = (int) rect.position.x;
		int y = (int) rect.position.y;

		AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(
				width, height, x, y);
		selectedFrame.setLayoutParams(layout);
		selectedFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Draws the GL layer: the bag background centred on the screen, the player backdrop at 54,136
	 * design units, then the avatar, advanced by the frame time.
	 */
	@Override
	public void draw(GL10 gl) {
		float dt = MainController.deltaTime;
		int width = (int) (54 * DeviceInfo.screenScale.x);
		int height = (int) (136 * DeviceInfo.screenScale.y);
		Vector2 scale = Vector2.ONE;

		// Reloads the background texture if it was lost, logging the reload.
		if (equipBg == null) {
			AssetUtil.logVerbose("bg is nil in EquipView, re-init");
			equipBg = TextureCache.getInstance().loadTexture(
					"UI/SD/bg_bag.png");
		}

		equipBg.drawScaled(gl, GameResources.getHalfWidth(),
				GameResources.getHalfHeight(), scale.x, scale.y);
		playerBg.drawScaled(gl, width, height, scale.x, scale.y);
		if (avatar != null) {
			avatar.update(dt);
			avatar.drawAtDefaultSize(gl);
			updateHintFade();
		}
	}

	/**
	 * Builds the screen. Order matters: loadBitmaps must run before refreshStatLabels, which uses
	 * addBitmap1, and setupPlayerHeads before anything that hides arrows. setupBars only creates
	 * the bars and labels, and their sizing is left to the first onEnter through
	 * requestBarRefresh.
	 */
	public void init() {
		touchLocked = false;
		pendingOffset = 0;
		itemPopup = null;
		player = World.getInstance().player1;
		equipItemViews = new ArrayList<ItemDragView>();
		bagItemViews = new ArrayList<ItemDragView>();
		statLabelViews = new ArrayList();
		hintQueue = new ArrayList();
		pageIndex = 0;
		addBackgrounds();

		int brightColor = Color.argb(255, 255, 250, 243);
		int darkColor = Color.argb(255, 64, 38, 13);
		String coinFmt = String.format("%d", (int) World.getInstance().gold);
		float coinX = 290 * DeviceInfo.screenScale.x;
		float coinY = 30 * DeviceInfo.screenScale.y;
		Rect Rect = new Rect(coinX, coinY, 80, 22);

		coinLabel = WidgetFactory.addOutlineLabel(this, coinFmt, Align.LEFT,
				Rect, 14, 3f, brightColor, darkColor,
				"font/MAFT____.TTF");

		String levelFmt = String.format("LV %d",
				(int) World.getInstance().level);
		float levelX = 12 * DeviceInfo.screenScale.x;
		float levelY = 192 * DeviceInfo.screenScale.y;
		// The same Rect object is reset with setBounds and reused for the level label.
		Rect.setBounds(levelX, levelY, 80, 20);

		levelLabel = WidgetFactory.addOutlineLabel(this, levelFmt, Align.LEFT,
				Rect, 14, 3f, brightColor, darkColor,
				"font/MAFT____.TTF");

		hintIconA = null;
		hintIconB = null;

		// Tutorial flags are read from the current save record; hints that show once write their
		// flag back as soon as they are queued.
		RecordSlot rs = GameRecordMgr.getInstance().currentRecord();
		tutorialFlag = rs.stats.materialHintShown;
		loadBitmaps();
		setupButtons();

		setupPlayerHeads();
		setupHintButtons();
		refreshStatLabels();
		setupBars();
		// The bag is sorted before the first page is built, so slot indices follow the sorted
		// order.
		World.getInstance().itemBag.sortItems();
		refreshBag();
		refreshEquip();

		equipBg = TextureCache.getInstance().loadTexture("UI/SD/bg_bag.png");
		playerBg = TextureCache.getInstance().loadTexture(
				"UI/SD/bag_player_bg.png");
		refreshAvatar();

		Bitmap bitmap;
		String bitmapUrl = "UI/SD/selected.png";
		float dx = DeviceInfo.screenScale.x;
		float dy = DeviceInfo.screenScale.y;

		bitmap = AssetUtil.loadScaledBitmap(bitmapUrl, dx, dy);

		Vector2 invisiblePos = new Vector2(0, 0);
		selectedFrame = WidgetFactory.addImageView(this, bitmap,
				invisiblePos, false);
		selectedFrame.setVisibility(View.INVISIBLE);

		hintTimer = 0f;
		requestBarRefresh();
		equipAnimPending = false;
		bagAnimPending = false;
		selectedEquip = null;
		selectedBag = null;
		gemHintShown = rs.stats.statHintShown;
		// The stat intro hint is queued only while it has not been shown and the player has points
		// to spend.
		if (gemHintShown == 0) {
			if (player.level > 0) {
				showIntroHint();
			}
		}
		if (rs.stats.bagHintShown == 0) {
			showBagHint();
			rs.stats.bagHintShown = 1;
		}
		// The gem hint waits until the bag actually holds a gem, and is marked shown only then.
		if (rs.stats.gemHintShown == 0) {
			if (World.getInstance().itemBag.gemCount() > 0) {
				showGemHint();
				rs.stats.gemHintShown = 1;
			}
		}
		// Only after all three possible hints are queued is the first one attached; the others
		// follow one at a time as each is released.
		showNextHint();
		UIView view = new UIView(MainController.context);
		view.setBackgroundColor(Color.alpha(0));

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				GameResources.getScreenWidth(),
				GameResources.getScreenHeight(), 0, 0);
		addView(view, params);

	}

	/**
	 * Pops a button from 1.2x to normal size; setFillAfter keeps the final scale after the
	 * animation ends.
	 */
	public void playPressAnim(View button) {

		Animation motion = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		motion.setDuration((long) 250);
		motion.setFillAfter(true);
		button.startAnimation(motion);
	}

	@Override
	public void onRelease(HintWindow view) {
		removeView(view);
		dismissHint();
	}

	/**
	 * Posts an equip request for the current player; a null item only closes popups.
	 */
	public void equipItem(ItemInstance item) {
		dismissPopups();
		if (item != null) {
			touchState.action = ActionType.ACTION_ITEM_EQUIP;
			touchState.extra = item;
			touchState.data = player;
		}
	}

	/**
	 * Creates the back, drop and page buttons and the page indicator. The buttons share one
	 * touchListener and are told apart only by their ViewTag.
	 */
	public void setupButtons() {

		String file;
		Vector2 location;

		backButton = WidgetFactory.addImageButton(this, touchListener);
		backButton.setTag(ViewTag.TAG_BACK);

		dropButton = WidgetFactory.addImageButtonAt(this, touchListener,
				(int) (301 * DeviceInfo.screenScale.x),
				(int) (271 * DeviceInfo.screenScale.y), dropBitmap1);

		dropButton.setTag(ViewTag.TAG_DROP);

		prevPageButton = WidgetFactory.addImageButtonAt(this, touchListener,
				(int) (358 * DeviceInfo.screenScale.x),
				(int) (DeviceInfo.screenScale.y * 275), backBitmap);
		prevPageButton.setTag(ViewTag.TAG_BAG_BACK);

		nextPageButton = WidgetFactory.addImageButtonAt(this, touchListener,
				(int) (437 * DeviceInfo.screenScale.x),
				(int) (DeviceInfo.screenScale.y * 275), nextBitmap);
		nextPageButton.setTag(ViewTag.TAG_BAG_NEXT);

		file = "UI/SD/page1.png";
		location = new Vector2((int) (401 * DeviceInfo.screenScale.x),
				(int) (282 * DeviceInfo.screenScale.y));

		pageImage = WidgetFactory.addImageViewFromPath(this, file, location,
				false);
	}

	/**
	 * Posts an unequip request for the current player; a null item only closes popups.
	 */
	public void unequipItem(ItemInstance item) {
		dismissPopups();
		if (item != null) {
			touchState.action = ActionType.ACTION_ITEM_UNEQUIP;
			touchState.extra = item;
			touchState.data = player;
		}
	}

	/**
	 * Adds three invisible 50x31 buttons over the stat columns, 88 scaled units apart starting at
	 * 2; with scale 1 they sit at x 2, 90 and 178. Their ids 0, 1 and 2 select the text in
	 * showStatHint.
	 */
	public void setupHintButtons() {
		float x = (63 - 61) * DeviceInfo.screenScale.x;
		float y = 243 * DeviceInfo.screenScale.y;
		float dx = 88 * DeviceInfo.screenScale.x;

		hintButton1 = WidgetFactory.addTransparentButton(this, touchListener,
				x, y, 50, 31);

		hintButton1.setTag(ViewTag.TAG_SHOW_HINT);
		hintButton1.setId(0);
		x += dx;

		hintButton2 = WidgetFactory.addTransparentButton(this, touchListener,
				x, y, 50, 31);

		hintButton2.setTag(ViewTag.TAG_SHOW_HINT);
		hintButton2.setId(1);
		x += dx;

		hintButton3 = WidgetFactory.addTransparentButton(this, touchListener,
				x, y, 50, 31);

		hintButton3.setTag(ViewTag.TAG_SHOW_HINT);
		hintButton3.setId(2);
	}

	/**
	 * Shows, over each character's head, whether item compares up (1) or down (2) against that
	 * character's gear; characters with an equip flag below 1, or any other compare result, get no
	 * arrow. All arrows are hidden first so those of the previous item go away.
	 */
	public void updateArrows(ItemInstance item) {
		int compare;
		hideArrows();
		World world = World.getInstance();

		if (world.player1.getEquipFlag(item) >= 1) {
			compare = world.player1.getEquipCompare(item);
			if (compare == 1) {
				p1ArrowUp.setVisibility(View.VISIBLE);
			} else if (compare == 2) {
				p1ArrowDown.setVisibility(View.VISIBLE);
			}
		}

		if (world.player2.getEquipFlag(item) >= 1) {
			compare = world.player2.getEquipCompare(item);
			if (compare == 1) {
				p2ArrowUp.setVisibility(View.VISIBLE);
			} else if (compare == 2) {
				p2ArrowDown.setVisibility(View.VISIBLE);
			}
		}

		if (world.player3.getEquipFlag(item) >= 1) {
			compare = world.player3.getEquipCompare(item);
			if (compare == 1) {
				p3ArrowUp.setVisibility(View.VISIBLE);
			} else if (compare == 2) {
				p3ArrowDown.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the three character heads, 65 unscaled pixels apart, each with a toggle button, a
	 * dark overlay shown when it is not the selected character, and up and down arrows 30 pixels
	 * right of the head.
	 */
	public void setupPlayerHeads() {
		String headBgPath = "UI/SD/player_head_bg_dead.png";
		String headIcon;
		float x;
		float y;

		WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/player_bar.png"), new Vector2(
						DeviceInfo.screenScale.x * 65f,
						2f * DeviceInfo.screenScale.y), false);

		x = 67f * DeviceInfo.screenScale.x;
		y = 7f * DeviceInfo.screenScale.y;
		// 20 unscaled pixels are added to an already scaled y, so the arrow base shifts with
		// screen scale only through y.
		arrowBaseY = 20 + y;

		WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/player_head_bg1.png"),
				new Vector2(x, y), false);

		headIcon = GameResources.toPngName(CharacterModel
				.getHeadImagePath(World.getInstance().player1.job));
		toggle1Button = WidgetFactory.addImageButtonFromPath(this,
				touchListener, (int) x, (int) y + 2, headIcon);

		toggle1Button.setTag(ViewTag.TAG_TOGGLE1);
		p1DeadIcon = WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName(headBgPath), new Vector2(x, y), false);

		p1DeadIcon.setFocusable(false);
		p1DeadIcon.setVisibility(View.INVISIBLE);

		if (player != World.getInstance().player1) {
			p1DeadIcon.setVisibility(View.VISIBLE);
		}

		p1ArrowUp = WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/icon_arrowup.png"),
				new Vector2(x + 30, arrowBaseY), false);
		p1ArrowUp.setFocusable(false);

		p1ArrowDown = WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/icon_arrowdown.png"),
				new Vector2(x + 30, arrowBaseY), false);
		p1ArrowDown.setFocusable(false);

		x += 65;

		WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/player_head_bg2.png"),
				new Vector2(x, y), false);
		headIcon = GameResources.toPngName(CharacterModel
				.getHeadImagePath(World.getInstance().player2.job));

		toggle2Button = WidgetFactory.addImageButtonFromPath(this,
				touchListener, (int) x, (int) y + 2, headIcon);
		toggle2Button.setTag(ViewTag.TAG_TOGGLE2);
		p2DeadIcon = WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName(headBgPath),
				new Vector2((int) x, (int) y), false);

		p2DeadIcon.setFocusable(false);
		p2DeadIcon.setVisibility(View.INVISIBLE);

		if (player != World.getInstance().player2) {
			p2DeadIcon.setVisibility(View.VISIBLE);
		}

		p2ArrowUp = WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/icon_arrowup.png"),
				new Vector2(x + 30, arrowBaseY), false);
		p2ArrowUp.setFocusable(false);

		p2ArrowDown = WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/icon_arrowdown.png"),
				new Vector2(x + 30, arrowBaseY), false);
		p2ArrowDown.setFocusable(false);

		x += 65;

		WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/player_head_bg3.png"),
				new Vector2(x, y), false);
		headIcon = GameResources.toPngName(CharacterModel
				.getHeadImagePath(World.getInstance().player3.job));

		toggle3Button = WidgetFactory.addImageButtonFromPath(this,
				touchListener, (int) x, (int) y + 2, headIcon);

		toggle3Button.setTag(ViewTag.TAG_TOGGLE3);
		p3DeadIcon = WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName(headBgPath), new Vector2(x, y), false);
		p3DeadIcon.setFocusable(false);
		p3DeadIcon.setVisibility(View.INVISIBLE);

		if (player != World.getInstance().player3) {
			p3DeadIcon.setVisibility(View.VISIBLE);
		}

		p3ArrowUp = WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/icon_arrowup.png"),
				new Vector2(x + 30, arrowBaseY), false);

		p3ArrowUp.setFocusable(false);
		p3ArrowDown = WidgetFactory.addImageViewFromPath(this,
				GameResources.toPngName("UI/SD/icon_arrowdown.png"),
				new Vector2(x + 30, arrowBaseY), false);

		p3ArrowDown.setFocusable(false);

		hideArrows();
	}

	/**
	 * Posts a sale request; unlike equip, no player is attached.
	 */
	public void sellItem(ItemInstance item) {
		touchState.action = ActionType.ACTION_ITEM_SELL;
		touchState.extra = item;
	}

	/**
	 * Creates the HP and EXP bars with their labels, and must run before updateBars. With scale 1
	 * the HP bar sits at y 295 with its label 12 above at 283, and the EXP bar sits 17 lower at
	 * 312 with its label at 300. The label gap uses the x scale.
	 */
	public void setupBars() {
		int barX;
		int barY;
		int yOffset;
		int rowOffset;
		int x;
		int y;
		int width;
		int height;
		Vector2 location;

		hpBarBitmap = AssetUtil.loadBitmap("UI/SD/bag_bar_hp1.png");
		expBarBitmap = AssetUtil.loadBitmap("UI/SD/bag_bar_exp_2.png");

		barX = (int) (192 * DeviceInfo.screenScale.x);
		barY = (int) (295 * DeviceInfo.screenScale.y);
		yOffset = (int) (12 * DeviceInfo.screenScale.x);
		rowOffset = (int) (17 * DeviceInfo.screenScale.y);
		x = barX;
		y = barY;
		width = slotWidth;
		height = slotHeight;

		hpBar = new ImageView(MainController.context);
		hpBar.setImageBitmap(hpBarBitmap);
		hpBar.setScaleType(ImageView.ScaleType.FIT_START);
		AbsoluteLayout.LayoutParams ll;
		ll = new AbsoluteLayout.LayoutParams(width, height, x, y);

		addView(hpBar, ll);
		int brightColor = Color.argb(255, 255, 250, 243);
		int darkColor = Color.argb(255, 64, 38, 13);

		String fmt = String.format("%d/%d", (int) player.hp,
				(int) player.getValue(9));

		location = new Vector2(barX, barY - yOffset);

		Rect rect = new Rect(location.x, location.y, 100, 10);

		hpLabel = WidgetFactory.addOutlineLabel(this, fmt, Align.LEFT, rect,
				10, 2f, brightColor, darkColor, "font/MAFT____.TTF");

		y = barY + rowOffset;

		expBar = new ImageView(MainController.context);
		expBar.setImageBitmap(expBarBitmap);
		expBar.setScaleType(ImageView.ScaleType.FIT_START);

		ll = new AbsoluteLayout.LayoutParams(width, height, x, y);

		addView(expBar, ll);

		// At level 60 the EXP label shows max/max instead of progress toward the next level.
		if ((int) World.getInstance().level == 60)
			fmt = "max/max";
		else
			fmt = String.format("%d/%d", (int) World.getInstance().second,
					(int) ExpTable.getInstance().getExpForLevel(
							World.getInstance().level + 1));

		y = (int) y - yOffset;

		rect = new Rect(x, y, 100, 10);
		expLabel = WidgetFactory.addOutlineLabel(this, fmt, Align.LEFT, rect,
				10, 2, brightColor, darkColor, "font/MAFT____.TTF");

	}

	/**
	 * Asks for confirmation before selling, showing a quarter of the price; with price 103 the
	 * (int) cast applies first, so 103 / 4 shows 25. Language index 7 passes the price before the
	 * name to suit that format string.
	 */
	public void confirmSell(ItemInstance item) {
		dismissPopups();
		if (item != null) {
			sellItem = item;
			String info;

			if (LanguageManager.getInstance().getLanguageIndex() == 7) {
				info = String.format(GameResources
						.getLocalizedString(R.string.SELL_ITEM_MESSAGE),
						item.getDescription(), (int) item.price / 4,
						item.itemName);
			} else {
				info = String.format(GameResources
						.getLocalizedString(R.string.SELL_ITEM_MESSAGE),
						item.getDescription(), item.itemName,
						(int) item.price / 4);
			}

			MessageDialog dialog = new MessageDialog(MainController.context);
			dialog.show(info);
			addView(dialog);
			dialog.dialogManager = this;
			dialog.setId(0);
		}
	}

	/**
	 * Applies refreshes requested since the last call, re-adds a pending dialog on top, then
	 * advances the arrow bob, swap motions, coin easing and stat-point glow.
	 */
	@Override
	public void onEnter() {

		if (equipRefreshPending) {
			refreshEquip();
			equipRefreshPending = false;
		}

		if (bagRefreshPending) {
			refreshBag();
			bagRefreshPending = false;
		}

		if (statRefreshPending) {
			refreshStatLabels();
			statRefreshPending = false;
		}

		if (barRefreshPending) {
			updateBars();
			barRefreshPending = false;
		}

		if (dialogShown) {
			addView(dialog);
			dialog.bringToFront();
			dialogShown = false;
		}
		updateArrowBob();
		checkPendingAnims();
		updateStatScroll();
		noOpUpdate();
		updateGlow();
	}

	@Override
	public void onExit() {
		touchState.action = ActionType.ACTION_BACK_TO_GAME;
	}

	/**
	 * Rebuilds the stat panel after removing every view from the previous build. With a null
	 * player the panel is left empty and only a log line is written.
	 */
	public void refreshStatLabels() {

		int i;

		for (i = 0; i < statLabelViews.size(); i++) {
			View view = (View) statLabelViews.get(i);
			removeView(view);
		}

		statLabelViews.clear();
		if (player == null) {
			AssetUtil.log("initValueLabel, mPlayer is nil");
		} else {

			float x;
			float y;
			float xInc;
			Rect labelRect;
			int labelColor = Color.argb(255, 255, 250, 243);
			int strokeColor = Color.argb(255, 64, 38, 13);

			x = 5 * DeviceInfo.screenScale.x;
			y = 220 * DeviceInfo.screenScale.y;
			labelRect = new Rect(x, y, 250, 20);

			statPointsLabel = WidgetFactory.addOutlineLabel(this, String.format(
					GameResources
							.getLocalizedString(R.string.STAT_POINTS),
					player.level), Align.LEFT, labelRect, 14, 4f, labelColor,
					strokeColor, "font/MAFT____.TTF");

			statLabelViews.add(statPointsLabel);
			glowPhase = 0.0f;

			x = (int) (52 * DeviceInfo.screenScale.x);
			y = (int) (242 * DeviceInfo.screenScale.y);

			ImageView addpointBg = WidgetFactory.addImageViewFromPath(this,
					"UI/SD/but_add0.png", new Vector2(x, y), false);
			statLabelViews.add(addpointBg);

			// Add buttons are created only while points remain, beside the but_add0 images that
			// are always drawn.
			if (player.level > 0) {
				addStrButton = WidgetFactory.addImageButtonAt(this,
						touchListener, (int) x, (int) y, addBitmap1);

				addStrButton.setTag(ViewTag.TAG_ADD_STR);
				statLabelViews.add(addStrButton);
			}

			x = (int) (138.0f * DeviceInfo.screenScale.x);

			addpointBg = WidgetFactory.addImageViewFromPath(this,
					"UI/SD/but_add0.png", new Vector2(x, y), false);
			statLabelViews.add(addpointBg);

			if (player.level > 0) {
				addMagButton = WidgetFactory.addImageButtonAt(this,
						touchListener, (int) x, (int) y, addBitmap1);

				addMagButton.setTag(ViewTag.TAG_ADD_MAG);
				statLabelViews.add(addMagButton);
			}

			x = (int) (225 * DeviceInfo.screenScale.x);

			addpointBg = WidgetFactory.addImageViewFromPath(this,
					"UI/SD/but_add0.png", new Vector2(x, y), false);
			statLabelViews.add(addpointBg);

			if (player.level > 0) {
				addDexButton = WidgetFactory.addImageButtonAt(this,
						touchListener, (int) x, (int) y, addBitmap1);

				addDexButton.setTag(ViewTag.TAG_ADD_DEX);
				statLabelViews.add(addDexButton);
			}

			x = 35 * DeviceInfo.screenScale.x;
			y = 252 * DeviceInfo.screenScale.y;
			xInc = 85 * DeviceInfo.screenScale.x;

			// The three columns show getValue indices 0, 2 and 1, in that order from left to
			// right.
			String statStr = String.format("%d", (int) player.getValue(0));

			statValueLabel = WidgetFactory.addOutlineLabel(this, statStr,
					Align.LEFT, new Rect(x, y, 30, 15), 14, 4f, labelColor,
					strokeColor, "font/MAFT____.TTF");

			statLabelViews.add(statValueLabel);
			x += xInc;

			statStr = String.format("%d", (int) player.getValue(2));

			statValueLabel = WidgetFactory.addOutlineLabel(this, statStr,
					Align.LEFT, new Rect(x, y, 30, 15), 14, 4f, labelColor,
					strokeColor, "font/MAFT____.TTF");

			statLabelViews.add(statValueLabel);
			x += xInc;

			statStr = String.format("%d", (int) player.getValue(1));

			statValueLabel = WidgetFactory.addOutlineLabel(this, statStr,
					Align.LEFT, new Rect(x, y, 30, 15), 14, 4f, labelColor,
					strokeColor, "font/MAFT____.TTF");

			statLabelViews.add(statValueLabel);

			// With a healer in the party, two bonus-percentage lines are added and the value rows
			// move up from 294 to 287 to make room.
			if (World.getInstance().hasHealer()) {
				int bonusColor = Color.argb(255, 130, 217, 237);
				statStr = String.format("%d-%d", (int) player.getValue(3),
						(int) player.getValue(4));

				x = 36 * DeviceInfo.screenScale.x;
				y = 287 * DeviceInfo.screenScale.y;

				labelRect = new Rect(x, y, 55, 15);

				slotLabel = WidgetFactory.addOutlineLabel(this, statStr,
						Align.LEFT, labelRect, 14, 4f, labelColor,
						strokeColor, "font/MAFT____.TTF");

				statLabelViews.add(slotLabel);

				statStr = String.format("(+%d％)", World.getInstance()
						.getTotalDamage());
				x = 36 * DeviceInfo.screenScale.x;
				y = 302 * DeviceInfo.screenScale.y;

				labelRect = new Rect(x, y, 55, 15);

				TextLabel extraLabel = WidgetFactory.addOutlineLabel(this,
						statStr, Align.LEFT, labelRect, 14, 4f, bonusColor,
						strokeColor, "font/MAFT____.TTF");

				statLabelViews.add(extraLabel);

				statStr = String.format("%d", (int) player.getValue(5));
				x = 119 * DeviceInfo.screenScale.x;
				y = 287 * DeviceInfo.screenScale.y;

				labelRect = new Rect(x, y, 55, 15);

				secondStatLabel = WidgetFactory.addOutlineLabel(this, statStr,
						Align.LEFT, labelRect, 14, 4f, labelColor,
						strokeColor, "font/MAFT____.TTF");

				statLabelViews.add(secondStatLabel);

				statStr = String.format("(+%d％)", World.getInstance()
						.countHealers());
				x = 119 * DeviceInfo.screenScale.x;
				y = 302 * DeviceInfo.screenScale.y;

				labelRect = new Rect(x, y, 55, 15);

				extraLabel = WidgetFactory.addOutlineLabel(this, statStr,
						Align.LEFT, labelRect, 14, 4f, bonusColor,
						strokeColor, "font/MAFT____.TTF");

				statLabelViews.add(extraLabel);
			} else {

				statStr = String.format("%d-%d", (int) player.getValue(3),
						(int) player.getValue(4));
				x = 36 * DeviceInfo.screenScale.x;
				y = 294 * DeviceInfo.screenScale.y;

				labelRect = new Rect(x, y, 55, 15);

				slotLabel = WidgetFactory.addOutlineLabel(this, statStr,
						Align.LEFT, labelRect, 14, 4f, labelColor,
						strokeColor, "font/MAFT____.TTF");

				statLabelViews.add(slotLabel);

				statStr = String.format("%d", (int) player.getValue(5));

				x = 119 * DeviceInfo.screenScale.x;
				y = 294 * DeviceInfo.screenScale.y;

				labelRect = new Rect(x, y, 40, 15);

				this.secondStatLabel = WidgetFactory.addOutlineLabel(this,
						statStr, Align.LEFT, labelRect, 14, 4f, labelColor,
						strokeColor, "font/MAFT____.TTF");

				statLabelViews.add(secondStatLabel);
			}
		}
	}

	public void requestStatRefresh() {
		statRefreshPending = true;
	}

	public void requestBagRefresh() {
		bagRefreshPending = true;
	}

	public void requestBarRefresh() {
		barRefreshPending = true;
	}

	/**
	 * Rebuilds the views for the current page's 16 bag slots, skipping empty ones; pageIndex 1
	 * covers slots 16 to 31. A missing bag leaves the page empty and is logged.
	 */
	public void refreshBag() {

		clearBagViews();

		if (World.getInstance().itemBag == null) {
			AssetUtil.log("initBagItem, bag is nil");
		} else {
			int i = pageIndex * 16;
			int e = i + 16;

			while (i < e) {
				ItemInstance item = World.getInstance().itemBag
						.getItem(i);
				if (item != null) {
					addItemViewFor(item, false);
				}
				++i;
			}

			updateBagItemsVisibility();
		}
	}

	/**
	 * Rebuilds views for the three equipment slots and their gems, in the order first, third,
	 * second. The second slot's sockets use codes 121 and 122, the same codes attachGem maps back
	 * to id 102.
	 */
	public void refreshEquip() {

		clearEquipViews();

		if (player == null) {
			AssetUtil.log("initEquipItem, player is nil");
		} else if (player.equip == null) {
			AssetUtil.log("initEquipItem, player equip is nil");
		} else {
			ItemInstance equipped = player.equip.firstSlot;
			if (equipped != null) {
				addItemViewFor(equipped, true);
				addItemView(equipped.gem1Id, 111);
				addItemView(equipped.gem2Id, 112);
			}
			equipped = player.equip.thirdSlot;
			if (equipped != null) {
				addItemViewFor(equipped, true);
				addItemView(equipped.gem1Id, 131);
				addItemView(equipped.gem2Id, 132);
			}
			equipped = player.equip.secondSlot;
			if (equipped != null) {
				addItemViewFor(equipped, true);
				addItemView(equipped.gem1Id, 121);
				addItemView(equipped.gem2Id, 122);
			}
		}
	}

	public void requestEquipRefresh() {
		equipRefreshPending = true;
	}

	/**
	 * A press inside leftPanelRect opens the tooltip and locks touch; the release calls
	 * dismissPopups, which closes it and unlocks, so the tooltip shows only while the finger is
	 * down. Presses during the lock return false, and all other events return true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (touchLocked) {
				return false;
			}
			Vector2 location;
			location = new Vector2(event.getX(), event.getY());

			if (Rect.containsPoint(leftPanelRect, location)) {
				touchLocked = true;
				showTooltip();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			dismissPopups();
		}
		return true;
	}

	/**
	 * Creates a fresh animated model for the current player at 50,190 design units; job 4 is
	 * shifted 10 units right.
	 */
	public void refreshAvatar() {
		if (player != null) {
			avatar = new PlayerModel();
			avatar.setModel(player.job, player.appearance);
			float x = 50 * DeviceInfo.screenScale.x;
			float y = 190 * DeviceInfo.screenScale.y;

			if (player.job == 4) {
				x += 10 * DeviceInfo.screenScale.x;
			}
			avatar.position = new Vector2(x, y);
		}
	}

	public void clearBagViews() {
		for (int i = 0; i < bagItemViews.size(); i++) {
			ItemDragView itemView = (ItemDragView) bagItemViews.get(i);
			removeView(itemView);
		}
		bagItemViews.clear();
	}

	public void clearEquipViews() {
		for (int i = 0; i < equipItemViews.size(); i++) {
			ItemDragView itemView = (ItemDragView) equipItemViews.get(i);
			removeView(itemView);
		}
		equipItemViews.clear();
	}

	/**
	 * Requests bar, bag and equipment rebuilds for the next onEnter; stat labels are not included.
	 */
	public void resetFlags() {
		requestBarRefresh();
		requestBagRefresh();
		requestEquipRefresh();
	}

	/**
	 * Resizes the HP and EXP bars from current values. HP is clamped to 0..max, and width, before
	 * screen scaling, = unscaled slotWidth * hp / max. Example: with slotWidth 61, 30 of 120 HP
	 * gives 15.25.
	 */
	public void updateBars() {

		float maxHp = player.getValue(9);
		float playerHp = player.hp;

		if (playerHp > maxHp) {
			playerHp = maxHp;
		} else if (playerHp < 0.0f) {
			playerHp = 0.0f;
		}

		float hpWidth;

		// A zero maximum gives a full-width bar instead of dividing by zero.
		if (maxHp == 0.0f) {
			hpWidth = (float) slotWidth;
		} else {
			hpWidth = (slotWidth / DeviceInfo.screenScale.x * playerHp) / maxHp;
		}

		AssetUtil.logVerbose("width =" + hpWidth);

		// Width is clamped between 1 and the unscaled bitmap width before scaling, so an empty bar
		// still keeps one unit.
		if (hpWidth < 1.0f) {
			hpWidth = 1.0f;
		} else if (hpWidth > hpBarBitmap.getWidth()) {
			hpWidth = (float) hpBarBitmap.getWidth();
		}

		Bitmap scaledBarBitmap;
		int scaledWidth = (int) (hpWidth * DeviceInfo.screenScale.x);

		// The HP bar is resized to the EXP bitmap's height.
		scaledBarBitmap = AssetUtil.scaleBitmapTo(hpBarBitmap, scaledWidth,
				expBarBitmap.getHeight());

		hpBar.setImageBitmap(scaledBarBitmap);

		String hpInfo = String.format("%d/%d", (int) playerHp, (int) maxHp);
		hpLabel.text = hpInfo;
		hpLabel.invalidate();

		float e = ExpTable.getInstance().getExpForLevel(
				World.getInstance().level + 1);
		float exp = (float) World.getInstance().second;
		// At level 60 the target equals the current EXP, so the bar is full. Otherwise, 150 of 200
		// EXP gives 45.75 units, which is 68 pixels at scale 1.5.
		if ((int) World.getInstance().level == 60)
			e = exp;
		float expWidth = (slotWidth / DeviceInfo.screenScale.x * exp) / e;

		if (expWidth < 1.0f) {
			expWidth = 1.0f;
		} else if (expWidth > expBarBitmap.getWidth()) {
			expWidth = (float) expBarBitmap.getWidth();
		}

		scaledWidth = (int) (expWidth * DeviceInfo.screenScale.x);
		scaledBarBitmap = AssetUtil.scaleBitmapTo(expBarBitmap, scaledWidth,
				expBarBitmap.getHeight());

		expBar.setImageBitmap(scaledBarBitmap);
	}

	/**
	 * Opens a description for the current player's job, whose string id is a fixed base plus the
	 * job. The size is a fixed 185x200 pixels; only its position is scaled.
	 */
	public void showTooltip() {
		dismissPopups();
		String text = GameResources.getLocalizedString(player.job + 2131034248);
		tooltip = new IntroWindow(MainController.context);
		tooltip.showMessage(text);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				185, 200, (int) (80 * DeviceInfo.screenScale.x),
				(int) (55 * DeviceInfo.screenScale.y));
		tooltip.setLayoutParams(params);
		addView(tooltip);
	}

	/**
	 * Closes everything transient: arrows, the tooltip (which also releases the touch lock), the
	 * detail view and the item popup with its selection frame. The detail view is removed first
	 * because it belongs to itemPopup.
	 */
	public void dismissPopups() {

		hideArrows();

		if (tooltip != null) {
			tooltip.reset();
			removeView(tooltip);
			tooltip = null;
			touchLocked = false;
		}

		if (popupDetailView != null) {

			itemPopup.removeView(popupDetailView);
			popupDetailView = null;
		}

		if (itemPopup != null) {
			removeView(itemPopup);
			itemPopup = null;
			selectedFrame.setVisibility(View.INVISIBLE);
		}
	}

	public void hideArrows() {
		p1ArrowUp.setVisibility(View.INVISIBLE);
		p2ArrowUp.setVisibility(View.INVISIBLE);
		p3ArrowUp.setVisibility(View.INVISIBLE);
		p1ArrowDown.setVisibility(View.INVISIBLE);
		p2ArrowDown.setVisibility(View.INVISIBLE);
		p3ArrowDown.setVisibility(View.INVISIBLE);
	}

	/**
	 * Bobs the arrows in a 0.4 s cycle: over the first 0.2 s the offset rises as 50 times the
	 * elapsed time, up to 10, then falls as 50 times (0.4 minus the time). Example: 0.3 s gives 5.
	 * Past 0.4 s the timer restarts at zero with the offset at zero.
	 */
	public void updateArrowBob() {
		float delta = 50f;
		float offset = 0.2f;
		float period = 2f;
		float dt = MainController.deltaTime;
		arrowBobTimer += dt;

		if ((arrowBobTimer > 0) && (arrowBobTimer <= offset * 1)) {
			offset = delta * arrowBobTimer;
		} else if ((arrowBobTimer > offset * 1)
				&& (arrowBobTimer <= offset * period)) {
			offset = delta
					* (offset - (arrowBobTimer - offset * (period - 1)));
		} else {
			if (arrowBobTimer > offset * 1) {
				arrowBobTimer = 0;
			}
			offset = 0;
		}

		positionArrow(p1ArrowUp, offset);
		positionArrow(p2ArrowUp, offset);
		positionArrow(p3ArrowUp, offset);

		positionArrow(p1ArrowDown, offset);
		positionArrow(p2ArrowDown, offset);
		positionArrow(p3ArrowDown, offset);
	}

	/**
	 * Counts hintTimer down by the frame time while it is above zero, clamping it at zero.
	 */
	public void updateHintFade() {
		if (selectedFrame != null) {
			if (hintTimer > 0.0f) {

				float dt = MainController.deltaTime;
				hintTimer -= dt;

				if (hintTimer < 0.0f) {
					hintTimer = 0.0f;
				}

				float scale = hintScale + (hintTimer / 0.25f) * 0.15f;
			}
		}
	}

	/**
	 * Shows the icon on bag items that are materials or that the current player can equip (flag 1
	 * or more), and hides it on the rest.
	 */
	public void updateBagItemsVisibility() {

		for (ItemDragView itemView : bagItemViews){
			if (itemView.item.isMaterial()){
				itemView.setIconVisible(true);
			} else if (player.getEquipFlag(itemView.item)>=1){
				itemView.setIconVisible(true);
			} else {
				itemView.setIconVisible(false);
			}
		}
	}
}
