/*
 * Drives the sub world map for the current chapter. onLeave builds the view, restores the party,
 * saves all records, clears dropped items and picks the music track. update maps taps to the next
 * stage.
 */
package com.lantenor.stage;

import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.game.World;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.gfx.TextureCache;
import com.lantenor.ui.SubWorldMapView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.GameResources;
import com.lantenor.util.MusicPlayer;
import com.lantenor.herocn.R;

public class SubWorldMapStage extends Stage {
	
	public SubWorldMapStage(){
		stageType = StageType.STAGE_SUB_WORLD_MAP;
	}
	
	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#update(com.lantenor.ui2.ActionState, float)
	 */
	@Override
	public StageType update(ActionState s, float dt) {
		// A null or empty action returns STAGE_NONE. A failed chapter entry or an unmatched action
		// returns null instead.
		if (s == null || s.action == ActionType.ACTION_NONE){
			return StageType.STAGE_NONE;
		} else if (s.action == ActionType.ACTION_TO_WORLD_MAP){
			return StageType.STAGE_WORLD_MAP;
		} else if (s.action == ActionType.ACTION_GOTO_CHAPTER){
			int idx = s.startX;
			// selectChapter decides whether chapter startX may be entered. If it may not, an info
			// message is shown and the stage stays.
			boolean okToEnter = ChapterManager.getInstance().selectChapter(idx);
			if (okToEnter) {
				return StageType.STAGE_GOTO_CHAPTER;
			}
			else {
				String msg = GameResources.getLocalizedString(R.string.MAP_NOT_OPENED);
				view.showInfo(msg, true);
			}
			return null;
		} else if( s.action == ActionType.ACTION_BAG){
			ItemActionStage.setBackStage(StageType.STAGE_SUB_WORLD_MAP);
			return StageType.STAGE_EQUIP;
		} else if( s.action == ActionType.ACTION_SHOP){
			ShopStage.setReturnStage(StageType.STAGE_SUB_WORLD_MAP);
			// The filter mode is one more than the tapped index, so startX 0 gives mode 1.
			ShopStage.setFilterMode(s.startX+1);
			return StageType.STAGE_SHOP;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#onEnter()
	 */
	@Override
	public void onEnter() {
		// release texture cache
		TextureCache.getInstance().releaseAll();
	}

	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#onLeave()
	 */
	@Override
	public void onLeave() {
		int i = ChapterProgress.getInstance().chapterIndex;
		
		view = new SubWorldMapView(MainController.context, i);
		
		World w = World.getInstance();
		w.reviveAll();
		
		w.player1.reset();
		w.player2.reset();
		w.player3.reset();
		
		GameRecordMgr.getInstance().saveAll();
		
		// This is the list ChestOpenStage copies its chests from.
		World.getInstance().droppedItems.clear();
		
		//dynamic music for P
		if( w.flagP && i == 6) // flag P
			MusicPlayer.getInstance().setTrack(10);
		else
			MusicPlayer.getInstance().setTrack(1);
	}
}
