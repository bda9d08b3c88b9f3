package com.lantenor.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lantenor.game.World;
import com.lantenor.game.WorldTest;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.stage.ItemActionStage;
import com.lantenor.ui2.MainController;
import com.lantenor.util.GameResources;
import com.lantenor.util.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bag on screen: the logic thread runs the equip stage, which swaps the worn weapon with the
 * dragged one; the old one goes to the bag.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipSwapTest {

	@Test
	public void theLogicThreadSwapsTheWornWeaponOnTheShownBag() throws Exception {
		WorldTest.loadGame();
		LanguageManager.detectLanguage(MainController.context);
		GameResources.loadImages();
		GameRecordMgr.getInstance().loadRecordData();
		World world = World.getInstance();
		world.release();
		world.init();
		ItemInstance old = world.player1.equip.firstSlot;
		ItemInstance sword = ItemDataManager.getInstance().newItemInstance(102);
		world.itemBag.addItem(sword);
		final ItemActionStage stage = new ItemActionStage();
		stage.onLeave();
		final EquipView view = (EquipView) stage.view;
		Robolectric.setupActivity(Activity.class).setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();

		view.equipItem(sword);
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
		assertTrue(world.player1.equip.firstSlot == sword);
		assertTrue(world.itemBag.getItem(old.level) == old);
	}
}
