/*
 * Runs the title menu: update turns menu actions into stage changes, and record-slot tags either
 * load a saved game into a freshly reset World or start a new one. Delete tags reset a slot and
 * flag the view to redraw it. Entering releases all cached textures. Leaving reloads record data,
 * builds the TitleView, starts track 0, requests a start ad and may run promptRecordPurchase,
 * which selects slots as a side effect.
 */
package com.lantenor.stage;

import com.lantenor.gfx.TextureCache;
import com.lantenor.game.JobUnlockManager;
import com.lantenor.game.World;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.game.record.RecordSlot;
import com.lantenor.ui.MenuTag;
import com.lantenor.ui.TitleView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.GuideManager;
import com.lantenor.util.InterstitialAds;
import com.lantenor.util.MusicPlayer;

public class TitleStage extends Stage {

	public TitleStage() {
		stageType = StageType.STAGE_TITLE;
	}
	
	/**
	 * Record tags map to slots 0..2, while pendingRefresh on the view is 1-based. Delete and other
	 * tags stay on this stage.
	 */
	public StageType handleRecordTag(MenuTag tag) {
		switch (tag) {
			case TAG_RECORD_1: 
			case TAG_RECORD_2: 
			case TAG_RECORD_3: {
				// These defaults cover TAG_RECORD_1; the branches below only switch to slot 1 or
				// 2.
				int recordID = 0;
				GameRecordMgr gm = GameRecordMgr.getInstance();
				RecordSlot slot = gm.slot0Record;
				
				if (tag == MenuTag.TAG_RECORD_2) {
					recordID = 1;
					slot = gm.slot1Record;
				}
				else if (tag == MenuTag.TAG_RECORD_3) {
					recordID = 2;
					slot = gm.slot2Record;
				}
				
				gm.selectSlot(recordID);
				
				// reload
				World world = World.getInstance();
				// World is released, reinitialised and its clock reset before loadGame, so both a
				// loaded and a new game start from a fresh World.
				world.release();
				world.init();
				world.resetClock();
				
				// Both branches return, so record tags never fall through into the delete cases;
				// an expired slot skips loading entirely.
				if((!slot.isExpired()) && (GameRecordMgr.getInstance().loadGame()) == true) {
					// jump to world map
					return StageType.STAGE_WORLD_MAP;
				}
				else {
					// extraValue is incremented and copied into slot.remaining for every new game,
					// e.g. from 4 to 5.
					gm.extraValue++;
					
					slot.remaining = gm.extraValue;
					AssetUtil.logVerbose(String.format("new record, recordID = %d", slot.remaining));
									
					// new record, new game
					GuideManager.getInstance().start();
					return StageType.STAGE_GAME;
				}
			}
			case TAG_DEL_RECORD_1: {
				GameRecordMgr.getInstance().newRecord(0);
				((TitleView)view).pendingRefresh = 1;
				break;
			}
			case TAG_DEL_RECORD_2: {
				GameRecordMgr.getInstance().newRecord(1);
				((TitleView)view).pendingRefresh = 2;
				break;
			}
			case TAG_DEL_RECORD_3: {
				GameRecordMgr.getInstance().newRecord(2);
				((TitleView)view).pendingRefresh = 3;
				break;
			}
			default:
				break;
		}
		
		return StageType.STAGE_NONE;
	}
	
	@Override
	public StageType update(ActionState action, float delta) {
		if (action == null || action.action == ActionType.ACTION_NONE)
			return StageType.STAGE_NONE;
		else if (action.action == ActionType.ACTION_TO_TEST) {
			return StageType.STAGE_TEST;
		}
		else if (action.action == ActionType.ACTION_TO_GAME) {
			return StageType.STAGE_GAME;
		}
		else if (action.action == ActionType.ACTION_TO_WORLD_MAP) {
			return StageType.STAGE_WORLD_MAP;
		}
		else if (action.action == ActionType.ACTION_COMMON) {
			// For ACTION_COMMON the extra must be a MenuTag.
			return handleRecordTag((MenuTag)action.extra);
		}
		
		return StageType.STAGE_NONE;
	}

	@Override
	public void onEnter() {
		TextureCache.getInstance().releaseAll();
	}

	@Override
	public void onLeave() {

		// Record data is loaded first because promptRecordPurchase below reads the slot records.
		GameRecordMgr.getInstance().loadRecordData();
		
		view = new TitleView(MainController.context);
		((TitleView)view).show2();
		// music
		MusicPlayer.getInstance().setTrack(0);
		
		InterstitialAds.getInstance().showAdOnStart();
		
		if (JobUnlockManager.getInstance().hasUnlockableJob()) {
			promptRecordPurchase();
		}
	}
	
	boolean canAffordRecord(int slot) {
		GameRecordMgr gm = GameRecordMgr.getInstance();
		
		RecordSlot rs = null;
		if (slot == 0) {
			rs = gm.slot0Record;
		}
		else if (slot == 1) {
			rs = gm.slot1Record;
		}
		else if (slot == 2) {
			rs = gm.slot2Record;
		}
		
		// The slot stays selected after this method returns, even when the check fails.
		gm.selectSlot(slot);
		
		if (rs.isExpired()) return false;
		
		boolean loaded = GameRecordMgr.getInstance().loadChapter();
		if (!loaded) return false;
		
		ChapterManager manager = ChapterManager.getInstance();
		ChapterProgress cp = ChapterProgress.getInstance();
		int total = cp.countTotalIndices();
		
		// True once unlockedCount reaches the total counted by ChapterProgress, e.g. 12 unlocked
		// of 12.
		return manager.unlockedCount >= total;
	}
	
	void promptRecordPurchase() {
		// Slots are checked 0, 1, 2 in turn and the first that passes ends the search, so
		// unlockJobsByEquipment runs at most once; the selected slot ends as the last one checked.
		if (canAffordRecord(0)) {
			
			JobUnlockManager.getInstance().unlockJobsByEquipment();
		}
		else if (canAffordRecord(1)) {
			
			JobUnlockManager.getInstance().unlockJobsByEquipment();
		}
		else if (canAffordRecord(2)) {
			
			JobUnlockManager.getInstance().unlockJobsByEquipment();
		}
	}
}
