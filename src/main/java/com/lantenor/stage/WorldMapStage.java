/*
 * Routes world-map actions to the next stage and ignores input while the view has a pending stage
 * index. In onLeave it rebuilds the view, revives and resets the party, saves records and clears
 * dropped items.
 */
package com.lantenor.stage;

import com.lantenor.game.World;
import com.lantenor.game.chapter.ChapterProgress;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.ui.WorldMapView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.MusicPlayer;

public class WorldMapStage extends Stage
{
	//////////////////////////////////////////////////////////////////////////
	public WorldMapStage()
	{
		stageType = StageType.STAGE_WORLD_MAP;
	}

	//////////////////////////////////////////////////////////////////////////
	@Override
	public StageType update(ActionState action, float delta)
	{
		StageType next;

		WorldMapView worldMapVew = (WorldMapView) view;

		// Any pending index other than -1 blocks every action and returns STAGE_NONE.
		if (worldMapVew.pendingStageIndex != -1)
		{
			return StageType.STAGE_NONE;
		}

		if (action == null || action.action == ActionType.ACTION_NONE)
		{
			return StageType.STAGE_NONE;
		}

		if (action.action == ActionType.ACTION_TO_TITLE)
		{
			next = StageType.STAGE_TITLE;
		}
		else if (action.action == ActionType.ACTION_SUB_WORLD_MAP)
		{
			int index = action.startX;
			// The chapter index comes from startX and may be at most one past the current stage.
			// With current stage 2, index 3 opens the sub world map and index 4 is ignored.
			if (index > ChapterProgress.getInstance().getCurrentStage() + 1)
			{

				return StageType.STAGE_NONE;
			}

			// The accepted index is stored as the chapter index before switching.
			ChapterProgress.getInstance().chapterIndex = index;
			StageType stage = StageType.STAGE_SUB_WORLD_MAP;
			next = stage;
		}
		else if (action.action == ActionType.ACTION_DEBUG)
		{
			DebugStage.setNextStage(StageType.STAGE_WORLD_MAP);
			next = StageType.STAGE_DEBUG;
		}
		else if (action.action == ActionType.ACTION_BAG)
		{
			ItemActionStage.setBackStage(StageType.STAGE_WORLD_MAP);
			next = StageType.STAGE_EQUIP;
		}
		else if (action.action == ActionType.ACTION_CHALLENGE_BARRIER)
		{
			next = StageType.STAGE_CHALLENGE;
		}
		else
		{
			next = StageType.STAGE_NONE;
		}

		return next;
	}

	@Override
	public void onEnter()
	{
	}

	@Override
	public void onLeave()
	{
		view = new WorldMapView(MainController.context);

		World.getInstance().reviveAll();
		World.getInstance().player1.resetState();
		World.getInstance().player2.resetState();
		World.getInstance().player3.resetState();

		GameRecordMgr.getInstance().saveAll();
		// Cleared after saving. GameStage.resolveNextStage routes through STAGE_COMPLETE_CHAPTER
		// only when this list is non-empty.
		World.getInstance().droppedItems.clear();
		MusicPlayer.getInstance().setTrack(1);
	}
}
