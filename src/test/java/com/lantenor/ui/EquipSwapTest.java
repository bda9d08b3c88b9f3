package com.lantenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lantenor.game.World;
import com.lantenor.game.WorldTest;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.stage.ItemActionStage;
import com.lantenor.stage.ShopStage;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.UIView;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bag and the shop on screen, their stages run by a logic thread: the equip stage swaps the
 * worn weapon with the dragged one (the old one goes to the bag); the shop's first buy of a record
 * builds the equip hint, which the UI thread shows, and the next buy goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipSwapTest {

	static World loadGame() {
		WorldTest.loadGame();
		LanguageManager.detectLanguage(MainController.context);
		GameResources.loadImages();
		GameRecordMgr.getInstance().loadRecordData();
		World world = World.getInstance();
		world.release();
		world.init();
		return world;
	}

	/** Runs the stage's update on a thread of its own, as MainController's logic thread does. */
	static void updateOnLogicThread(final Stage stage, final UIView view) throws Exception {
		final Throwable[] failure = new Throwable[1];
		Thread logic = new Thread(() -> {
			try {
				stage.update(view.touchState, 0.03f);
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		logic.start();
		logic.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(failure[0]);
	}

	@Test
	public void theLogicThreadSwapsTheWornWeaponOnTheShownBag() throws Exception {
		World world = loadGame();
		ItemInstance old = world.player1.equip.firstSlot;
		ItemInstance sword = ItemDataManager.getInstance().newItemInstance(102);
		world.itemBag.addItem(sword);
		final ItemActionStage stage = new ItemActionStage();
		stage.onLeave();
		final EquipView view = (EquipView) stage.view;
		Robolectric.setupActivity(Activity.class).setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();

		view.equipItem(sword);
		updateOnLogicThread(stage, view);
		assertTrue(world.player1.equip.firstSlot == sword);
		assertTrue(world.itemBag.getItem(old.level) == old);
	}

	@Test
	public void theShopsFirstBuyShowsTheEquipHintAndTheNextBuyGoesOn() throws Exception {
		World world = loadGame();
		GameRecordMgr.getInstance().currentRecord().stats.equipHintShown = 0;
		world.gold = 100;
		ChapterProgress.getInstance().chapterIndex = 1;
		ShopStage stage = new ShopStage();
		stage.onLeave();
		ShopView view = (ShopView) stage.view;
		Robolectric.setupActivity(Activity.class).setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();

		ItemInstance ruby = ItemDataManager.getInstance().newItemInstance(1001);
		int free = world.itemBag.freeSlotCount();
		for (int buy = 1; buy <= 2; buy++) {
			view.showItemDetail(ruby);
			view.onBuyClicked();
			// the next tap opens an item's popup, laid out, before the logic thread's frame
			view.showItemDetail(ruby);
			shadowOf(Looper.getMainLooper()).idle();
			updateOnLogicThread(stage, view);
			view.onEnter();
			assertEquals(100 - buy * ruby.price, world.gold);
			assertEquals(free - buy, world.itemBag.freeSlotCount());
			assertTrue(view.equipHint.getParent() == view);
		}
	}
}
