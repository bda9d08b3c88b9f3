/*
 * Maps chapter-select actions to the next stage in update and, in onLeave, rebuilds the view,
 * saves records and returns the party to a fresh state. Actions that match no branch return the
 * inherited stage field unchanged.
 */
package com.lantenor.stage;

import com.lantenor.game.World;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.ui.ChapterMapView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.SettingManager;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.MusicPlayer;

public class ChapterSelectStage extends Stage
{
	@Override
	public StageType update(ActionState action, float delta)
	{
		StageType next;

		if (action.action == ActionType.ACTION_TO_WORLD_MAP)
		{
			next = StageType.STAGE_WORLD_MAP;
		}
		else if (action.action == ActionType.ACTION_GOTO_CHAPTER)
		{
			// Challenge mode is switched on before handing off to the chapter loader.
			World.getInstance().challengeMode = true;
			next = StageType.STAGE_GOTO_CHAPTER;
		}
		else if (action.action == ActionType.ACTION_BAG)
		{
			// Records this challenge stage as the place the equipment screen returns to.
			ItemActionStage.setBackStage(StageType.STAGE_CHALLENGE);
			next = StageType.STAGE_EQUIP;
		}
		else
		{
			next = stage;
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
		// newely create the view
		view = new ChapterMapView(MainController.context);

		GameRecordMgr.getInstance().saveAll();

		World.getInstance().reviveAll();
		World.getInstance().player1.resetState();
		World.getInstance().player2.resetState();
		World.getInstance().player3.resetState();
		World.getInstance().isReady = false;
		World.getInstance().challengeMode = false;

		World.getInstance().player1.enabled = true;
		World.getInstance().player2.enabled = true;
		World.getInstance().player3.enabled = true;

		// The track is loaded and restarted only when music is enabled and track 1 is not already
		// current, so music already on that track keeps playing without a restart.
		if (SettingManager.getInstance().isMusicOn())
		{
			if (MusicPlayer.getInstance().currentTrack != 1)
			{
				MusicPlayer.getInstance().loadTrack(1);
				MusicPlayer.getInstance().play();
			}
		}

	}
}
