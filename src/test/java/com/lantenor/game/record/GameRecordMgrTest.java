/*
 * Checks that a save slot survives a round trip through storage. The world is released and
 * re-initialised and the records are read back, so the first asserts see slot 1 expired and
 * loadGame fails. Slot 1 is then filled with a name, a pandora box value, gold, level, a stat, a
 * new third player, an item and an unlocked chapter count, and saved. After a second reset, the
 * records and the world come back from storage, and clearing the slot makes it expired again.
 */
package com.lantenor.game.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantenor.game.World;
import com.lantenor.game.WorldTest;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.item.ItemDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A game saved into a slot comes back from storage (as after a restart); a deleted slot starts a
 * new game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRecordMgrTest {

	@Test
	public void aSavedSlotLoadsBackAndADeletedOneIsEmpty() {
		WorldTest.loadGame();
		World world = World.getInstance();
		world.release();
		world.init();
		GameRecordMgr mgr = GameRecordMgr.getInstance();
		mgr.loadRecordData();
		assertTrue(mgr.slot1Record.isExpired());
		assertFalse(mgr.loadGame());

		mgr.selectSlot(1);
		mgr.currentRecord().name = "Hero";
		mgr.currentRecord().pandoraBox.slot2 = 1;
		world.gold = 1234;
		world.level = 7;
		world.player2.baseDex = 42;
		world.player3.initNewPlayer(3, 3);
		world.player3.updateNewPlayer();
		world.itemBag.addItem(ItemDataManager.getInstance().newItemInstance(1001));
		// Set directly so that the save must also carry ChapterManager's state.
		ChapterManager.getInstance().unlockedCount = 3;
		assertTrue(mgr.saveAll());

		// a fresh start: the slots are read back from storage
		world.release();
		world.init();
		// Resetting the count lets the check at the end pass only if loadGame restores it from the
		// slot.
		ChapterManager.getInstance().reset();
		mgr.loadRecordData();
		assertEquals("Hero", mgr.slot1Record.name);
		assertEquals(1, mgr.slot1Record.pandoraBox.slot2);
		// Slot 0 was never saved in this test, so it stays expired.
		assertTrue(mgr.slot0Record.isExpired());
		mgr.selectSlot(1);
		assertTrue(mgr.loadGame());
		assertEquals(1234, world.gold);
		assertEquals(7, world.level);
		assertEquals(42, world.player2.baseDex);
		assertEquals(3, world.player3.job);
		assertEquals(1001, world.itemBag.getItem(0).itemId);
		assertEquals(3, ChapterManager.getInstance().unlockedCount);

		mgr.newRecord(1);
		// Reading the records again checks that clearing the slot reached storage, not only the
		// record in memory.
		mgr.loadRecordData();
		assertTrue(mgr.slot1Record.isExpired());
	}
}
