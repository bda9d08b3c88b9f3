/*
 * Tests the game's stages and views directly on the shipped data tables, without launching the
 * app. setUp loads the game, texts, images and save records, then resets World and ChapterManager
 * so each test starts from a fresh world and chapter state. Stages are built and onLeave is
 * called, then update is fed ActionState values from the action helper or from a view's
 * touchState. The StageType that update returns is where the stage goes next. Tests set shared
 * singletons such as ChapterProgress, World.droppedItems and WorldMapPoints directly.
 */
package com.lantenor.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantenor.b.worldmap.WorldMapPoints;
import com.lantenor.game.World;
import com.lantenor.game.WorldTest;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.herocn.R;
import com.lantenor.b.actor.ai.CharacterModel;
import com.lantenor.ui.CompleteChapterView;
import com.lantenor.ui.EndingView;
import com.lantenor.ui.EquipView;
import com.lantenor.ui.ShopView;
import com.lantenor.ui.StoryView;
import com.lantenor.ui.SubWorldMapView;
import com.lantenor.ui.WorldMapView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.StageType;
import com.lantenor.util.DeviceInfo;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;
import com.lantenor.util.MusicPlayer;
import com.lantenor.util.TouchManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The stages that join the chapter's end, the chest screen and the chapter map, on the shipped
 * tables.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayStagesTest {

	World world;

	@Before
	public void setUp() {
		WorldTest.loadGame();
		LanguageManager.detectLanguage(MainController.context);
		GameResources.loadImages();
		GameRecordMgr.getInstance().loadRecordData();
		// the host's media decoder: a track's length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
		world = World.getInstance();
		// release followed by init gives a new world state, although World is a shared singleton.
		world.release();
		world.init();
		ChapterManager.getInstance().reset();
	}

	/**
	 * Compares the text's string form with equals, searching depth first, hidden views included.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * startX carries the index the action refers to, such as a chapter or group number, or 0 where
	 * none is needed.
	 */
	static ActionState action(ActionType type, int startX) {
		ActionState a = new ActionState();
		a.action = type;
		a.startX = startX;
		return a;
	}

	@Test
	public void theLastStageOfAGroupLeadsToTheChestsAndTheEndStory() {
		ChapterManager cm = ChapterManager.getInstance();
		// group 1 is chapters 0 and 1; chapter 0 is done
		cm.unlockedCount = 1;
		assertTrue(cm.selectChapter(1));
		ChapterProgress.getInstance().chapterIndex = 1;
		// nextStage is called until it returns false, which leaves chapter 1 at its last stage.
		while (cm.nextStage()) {
		}
		// A dropped chest makes the chapter's end lead on to the chest screen.
		World.droppedItems.add(ItemDataManager.getInstance().newItemInstance(21));

		assertEquals(StageType.STAGE_COMPLETE_CHAPTER, new GameStage().resolveNextStage());
		// Finishing chapter 1 raises unlockedCount from 1 to 2 and sets the completion flag.
		assertEquals(2, cm.unlockedCount);
		assertTrue("completion flag", world.flagP);
		assertEquals(StageType.STAGE_SUB_WORLD_MAP, ChestOpenStage.returnStage);

		// The map of group 1, built after completion, must offer the group's end story.
		SubWorldMapView map = new SubWorldMapView(MainController.context, 1);
		assertTrue(shows(map, GameResources.getLocalizedString(R.string.STORY_END_1)));
	}

	@Test
	public void aLockedChapterStaysOnTheMapWithItsMessage() {
		ChapterProgress.getInstance().chapterIndex = 1;
		SubWorldMapStage stage = new SubWorldMapStage();
		stage.onLeave();
		assertEquals(1, MusicPlayer.getInstance().currentTrack);
		// Chapter 1 is not unlocked here, so update returns null, the stage stays and its dialog
		// is shown, while chapter 0 leads to STAGE_GOTO_CHAPTER.
		assertNull(stage.update(action(ActionType.ACTION_GOTO_CHAPTER, 1), 0.03f));
		assertTrue(stage.view.dialogShown);
		assertEquals(StageType.STAGE_GOTO_CHAPTER, stage.update(action(ActionType.ACTION_GOTO_CHAPTER, 0), 0.03f));
	}

	@Test
	public void theWorldMapOpensTheNextGroupOnceBothItsChaptersAreDone() {
		ChapterManager cm = ChapterManager.getInstance();
		cm.unlockedCount = 2;
		cm.currentChapter = 1;
		WorldMapStage stage = new WorldMapStage();
		stage.onLeave();
		// With 2 chapters done, group 2 opens its map; group 3 returns STAGE_NONE and the map
		// stays.
		assertEquals(StageType.STAGE_SUB_WORLD_MAP, stage.update(action(ActionType.ACTION_SUB_WORLD_MAP, 2), 0.03f));
		assertEquals(StageType.STAGE_NONE, stage.update(action(ActionType.ACTION_SUB_WORLD_MAP, 3), 0.03f));
	}

	@Test
	public void theSecondHitAreaOfStageFourEntersStageFour() {
		ChapterManager cm = ChapterManager.getInstance();
		cm.unlockedCount = cm.chapterCount;
		WorldMapStage stage = new WorldMapStage();
		stage.onLeave();
		WorldMapView view = (WorldMapView) stage.view;
		View area = null;
		// Hit areas are told apart by size, and with no break the last 100 by 20 child is the one
		// kept.
		for (int i = 0; i < view.getChildCount(); i++) {
			ViewGroup.LayoutParams lp = view.getChildAt(i).getLayoutParams();
			if (lp.width == 100 && lp.height == 20) {
				area = view.getChildAt(i);
			}
		}
		// A down and an up at (1, 1), 50 ms apart, make a tap on the area.
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(4, view.pendingStageIndex);
	}

	@Test
	public void theChallengeOpensOnlyOnceEveryChapterIsDone() {
		ChapterManager cm = ChapterManager.getInstance();
		WorldMapStage stage = new WorldMapStage();
		stage.onLeave();
		WorldMapView view = (WorldMapView) stage.view;
		// At 10 done chapters the challenge stays closed and touchState keeps ACTION_NONE. At 12
		// the challenge action is set, and update turns it into STAGE_CHALLENGE.
		cm.unlockedCount = 10;
		view.onChallenge();
		assertEquals(ActionType.ACTION_NONE, view.touchState.action);
		cm.unlockedCount = 12;
		view.onChallenge();
		assertEquals(StageType.STAGE_CHALLENGE, stage.update(view.touchState, 0.03f));
	}

	@Test
	public void aChestOpensForItsPriceAndShortGoldOffersCoins() {
		ItemInstance chest = ItemDataManager.getInstance().newItemInstance(21);
		World.droppedItems.add(chest);
		ChestOpenStage stage = new ChestOpenStage();
		stage.onLeave();
		CompleteChapterView view = (CompleteChapterView) stage.view;
		ActionState open = action(ActionType.ACTION_OPEN_CHEST, 0);

		// One gold short of the price: a purchase offer appears instead of the confirm overlay,
		// and no gold is taken.
		world.gold = chest.price - 1;
		stage.update(open, 0.03f);
		assertNotNull("purchase offer", stage.purchaseDialog);
		assertNull(view.overlay);
		assertEquals(chest.price - 1, world.gold);

		world.gold = chest.price + 100;
		int bagFree = world.itemBag.freeSlotCount();
		stage.update(open, 0.03f);
		assertNotNull("confirm dialog", view.overlay);
		// Result 1 confirms the overlay, which charges and opens the chest. Level -1 marks it
		// opened, so countUnopened drops to 0.
		stage.onResult(1, view.overlay);
		assertEquals(-1, chest.level);
		assertEquals(0, stage.countUnopened());
		// gold won or an item (or nothing) taken, and the counter starts from the old gold
		assertTrue(world.gold > 100 || world.itemBag.freeSlotCount() == bagFree - 1 || world.gold == 100);
		// goldDelta is the net change, so gold minus goldDelta gives the gold before opening.
		// Example: with a price of 500 and 600 gold, winning 300 leaves 400 gold and a goldDelta
		// of -200, and 400 - (-200) = 600.
		assertEquals(chest.price + 100, world.gold - view.goldDelta);
		assertFalse(world.gold < 100);
	}

	@Test
	public void aChestWithoutATableEntryIsChargedOnceAndMarkedOpened() {
		ItemInstance chest = ItemDataManager.getInstance().newItemInstance(21);
		// The chest gets an effect value with no matching table entry, and it must still be
		// charged and marked opened.
		chest.effect1Value = 99999;
		World.droppedItems.add(chest);
		ChestOpenStage stage = new ChestOpenStage();
		stage.onLeave();
		CompleteChapterView view = (CompleteChapterView) stage.view;
		world.gold = chest.price;
		stage.update(action(ActionType.ACTION_OPEN_CHEST, 0), 0.03f);
		stage.onResult(1, view.overlay);
		assertEquals(-1, chest.level);
		assertEquals(0, stage.countUnopened());
		// Starting with exactly the price, a result of 0 shows the chest was charged once.
		assertEquals(0, world.gold);
	}

	@Test
	public void aFingerLiftedAfterTheOtherIsReadByItsIndex() {
		// the second finger (id 1) is the only one left: index 0
		MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
		finger.id = 1;
		MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
		at.x = 10;
		at.y = 20;
		// A single pointer with id 1 at index 0: onTouchUp must read the finger through its index,
		// and no tracker for id 1 may remain afterwards.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1,
				new MotionEvent.PointerProperties[] { finger }, new MotionEvent.PointerCoords[] { at }, 0, 0, 1, 1, 0, 0,
				0, 0);
		TouchManager.getInstance().onTouchUp(up);
		assertNull(TouchManager.getInstance().findByPointerId(1));
	}

	@Test
	public void afterTheLastGroupItsStoryLeadsToTheEnding() {
		ChapterManager cm = ChapterManager.getInstance();
		cm.currentChapter = cm.chapterCount - 1;
		cm.unlockedCount = cm.chapterCount;
		ChapterProgress.getInstance().chapterIndex = 6;
		world.flagP = true;
		MainController.activity = Robolectric.setupActivity(Activity.class);
		SubWorldMapView map = new SubWorldMapView(MainController.context, 6);
		StoryView story = null;
		// The story entry is found by its type among the map's children.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof StoryView) {
				story = (StoryView) map.getChildAt(i);
			}
		}
		assertNotNull(story);
		map.onSelect(story);
		// Selecting the last group's story adds an EndingView as the top child and clears the
		// completion flag.
		assertTrue(map.getChildAt(map.getChildCount() - 1) instanceof EndingView);
		assertFalse(world.flagP);
	}

	@Test
	public void theBagSellsAndRefusesAnotherJobsWeapon() {
		// The back stage is static and is set before the stage is made; the back action later
		// returns it.
		ItemActionStage.setBackStage(StageType.STAGE_WORLD_MAP);
		ItemActionStage stage = new ItemActionStage();
		stage.onLeave();
		CharacterModel warrior = world.player1;
		assertEquals(0, warrior.job);
		ItemInstance sword = ItemDataManager.getInstance().newItemInstance(102);
		ItemInstance bow = ItemDataManager.getInstance().newItemInstance(112);
		world.itemBag.addItem(sword);
		world.itemBag.addItem(bow);

		ActionState equip = action(ActionType.ACTION_ITEM_EQUIP, 0);
		equip.data = warrior;
		equip.extra = bow;
		// The warrior has job 0 and item 112 is another job's weapon, so the equip is refused and
		// the first slot keeps what it had.
		stage.update(equip, 0.03f);
		assertTrue(warrior.equip.firstSlot != bow);

		ActionState sell = action(ActionType.ACTION_ITEM_SELL, 0);
		sell.extra = bow;
		int free = world.itemBag.freeSlotCount();
		stage.update(sell, 0.03f);
		// Starting from the 0 gold left by init, the sale pays a quarter of the price in integer
		// division, so a price of 90 gives 22.
		assertEquals(bow.price / 4, world.gold);
		assertEquals(free + 1, world.itemBag.freeSlotCount());
		assertEquals(StageType.STAGE_WORLD_MAP, stage.update(action(ActionType.ACTION_BACK_TO_GAME, 0), 0.03f));
	}

	@Test
	public void aGemDroppedOnASocketIsSetAndRaisesTheStatItsTextNames() {
		ItemInstance ruby = ItemDataManager.getInstance().newItemInstance(1001);
		world.itemBag.addItem(ruby);
		int gems = world.itemBag.gemCount();
		int str = world.player1.getValuePlayer(0);
		ItemActionStage stage = new ItemActionStage();
		stage.onLeave();
		EquipView view = (EquipView) stage.view;
		// The drop is passed to the stage through the view's touchState, as it would be from a
		// touch.
		view.attachGem(111, ruby);
		stage.update(view.touchState, 0.03f);
		assertEquals(1001, world.player1.equip.firstSlot.gem1Id);
		assertEquals(gems - 1, world.itemBag.gemCount());
		// The gem's text begins with its stat bonus of 3, and the player's value for stat 0 rises
		// by the same 3.
		assertTrue(ruby.buildDescription(true).startsWith("力量 +3\n"));
		assertEquals(str + 3, world.player1.getValuePlayer(0));
	}

	@Test
	public void aSkillGemIsRefusedByAnArmourWithoutAnAttack() {
		ItemInstance gem = ItemDataManager.getInstance().newItemInstance(1001);
		gem.effect1Type = 18;
		// A gem changed to a skill effect type is refused by armour 201, which has no attack.
		assertFalse(ItemDataManager.getInstance().newItemInstance(201).canInlayGem(gem));
	}

	@Test
	public void anArmoursDefenseStandsOnItsOwnLine() {
		// The defense gets a line of its own, followed by the first gem slot's line.
		assertTrue(ItemDataManager.getInstance().newItemInstance(302).buildDescription(false).startsWith("防御：5\n宝石一"));
	}

	@Test
	public void theShopSellsForGold() {
		ChapterProgress.getInstance().chapterIndex = 1;
		ShopStage.setReturnStage(StageType.STAGE_SUB_WORLD_MAP);
		ShopStage stage = new ShopStage();
		stage.onLeave();
		ItemInstance sword = ItemDataManager.getInstance().newItemInstance(102);
		// short of gold: the refusal box covers the screen and takes the tap that closes it
		ShopView view = (ShopView) stage.view;
		// With the gold left by init, the purchase is refused and the refusal dialog is opened.
		view.buyItem(sword);
		view.onEnter();
		// Measured and laid out at 480 by 320 so the dialog has a size and the tap at (400, 300)
		// lands inside it.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 320);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, 300, 0));
		// The tap closed the dialog, so it is no longer attached to any parent.
		assertNull(view.dialog.getParent());

		world.gold = sword.price + 5;
		int free = world.itemBag.freeSlotCount();
		ActionState buy = action(ActionType.ACTION_ITEM_BUY, 0);
		buy.extra = sword;
		stage.update(buy, 0.03f);
		// Paying the price out of price + 5 leaves exactly 5, and the item takes one bag slot.
		assertEquals(5, world.gold);
		assertEquals(free - 1, world.itemBag.freeSlotCount());
		assertEquals(StageType.STAGE_SUB_WORLD_MAP, stage.update(action(ActionType.ACTION_BACK_TO_GAME, 0), 0.03f));
	}

	@Test
	public void aMapLevelWithoutPointsKeepsItsNumber() {
		// Rows as the loader reads them: a name, a point count and the numbers of each point.
		ArrayList table = new ArrayList();
		table.add(new String[] { "map1", "0" });
		table.add(new String[] { "map2", "1", "140", "200", "180", "240" });
		WorldMapPoints points = WorldMapPoints.getInstance();
		try {
			assertTrue(points.loadPoints(table));
			// map1 has no points but still gets level number 1, so map2 stays level 2.
			assertEquals(0, points.getPointCount(1));
			assertEquals(1, points.getPointCount(2));
			// Point coordinates are scaled by the screen scale when loaded.
			assertEquals(140 * DeviceInfo.screenScale.x, points.getPoints(2)[0].x, 0.01f);
		} finally {
			// loadDefault restores the shared points so later tests see the shipped map.
			points.loadDefault();
		}
	}
}
