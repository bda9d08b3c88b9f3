/*
 * Holds a first-in, first-out list of item drops that need a first-time explanation. enqueueGuide
 * checks and sets per-record flags, so each flagged item group is queued once per save record, and
 * then puts the world into the guide-intro pause. pollGuide hands drops back oldest first.
 */
package com.lantenor.util;

import com.lantenor.game.PauseState;
import com.lantenor.game.World;
import com.lantenor.game.item.EntityType;
import com.lantenor.game.item.ItemDrop;
import com.lantenor.game.item.ItemInstance;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;

import java.util.ArrayList;

//Queues item drops whose guide has not been shown yet
public class GuideQueue {
	private static GuideQueue instance;
	ArrayList queue;

	private GuideQueue() {
		queue = new ArrayList();
	}

	public static GuideQueue getInstance() {
		if (instance == null) {
			instance = new GuideQueue();
		}

		return instance;
	}

	/**
	 * Nothing is queued while the tutorial runs or for a null drop. Types 1 and 2 each have a
	 * flag, types 4 to 13 share one, and money has one. A drop outside these groups sets no flag
	 * and is queued every time. For example, the first type 7 drop sets the shared flag and is
	 * queued, and a later type 12 drop returns early.
	 */
	public void enqueueGuide(ItemDrop dropInfo) {
		if (GuideManager.getInstance().isRunning()) return;
		if (dropInfo == null) return;
		ItemInstance item = dropInfo.itemData;
		RecordSlot slot = GameRecordMgr.getInstance().currentRecord();
		if (item.type == 2) {
			if (slot.stats.guideFlagType2 == 1){
				return;
			} 
			else {
				slot.stats.guideFlagType2 = 1;
			}
		} 
		else if (item.type == 1) {
			if (slot.stats.guideFlagType1 == 1){
				return;
			} 
			else {
				slot.stats.guideFlagType1 = 1;
			}
		} 
		else if (item.type >= 4 && item.type <= 13) {
			if (slot.stats.guideFlagType4To13 == 1){
				return;
			} 
			else {
				slot.stats.guideFlagType4To13 = 1;
			}
		} 
		else if (dropInfo.itemType == EntityType.ET_MONEY) {
			if (slot.stats.guideFlagMoney == 1){
				return;
			} 
			else {
				slot.stats.guideFlagMoney = 1;
			}
		}

		queue.add(dropInfo);
		World.getInstance().setPauseState(PauseState.PAUSE_STATE_GUIDE_INTRO);
	}

	public int getQueueSize() {
		return queue.size();
	}

	/**
	 * Returns null on an empty queue. Otherwise it removes and returns the drop at index 0.
	 */
	public ItemDrop pollGuide() {
		if (getQueueSize() == 0){
			return null;
		}
		else {
			ItemDrop next = (ItemDrop) queue.get(0);
			queue.remove(0);

			return next;
		}
	}
}
