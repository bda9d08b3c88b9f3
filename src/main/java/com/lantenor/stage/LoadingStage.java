/*
 * Loads the game's data tables, sounds, settings and images across twelve update calls, one step
 * per call, then moves to the title screen. onLeave resets step and progress and creates the
 * LoadingView. update runs runStep for the current step, advances step, and passes the returned
 * percentage to the view. The bar therefore changes between loads.
 */
package com.lantenor.stage;

import com.lantenor.attack2.AttackManager;
import com.lantenor.b.actor.RoleDataManager;
import com.lantenor.b.worldmap.WorldMapPoints;
import com.lantenor.game.ChestTable;
import com.lantenor.game.ExpTable;
import com.lantenor.game.MonsterDropTable;
import com.lantenor.game.PandoraManager;
import com.lantenor.game.ShopTable;
import com.lantenor.game.chapter.ChallengeManager;
import com.lantenor.game.chapter.ChapterManager;
import com.lantenor.game.item.ItemDataManager;
import com.lantenor.game.item.ItemGroupManager;
import com.lantenor.game.item.ItemIconManager;
import com.lantenor.gamelog.pay.PayLib;
import com.lantenor.ui.LoadingView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.SettingManager;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;
import com.lantenor.util.GameResources;
import com.lantenor.util.HintManager;
import com.lantenor.util.SoundManager;

public class LoadingStage extends Stage {
	int step;
	int progress;
	
	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#update(com.lantenor.ui2.ActionState, float)
	 */
	@Override
	public StageType update(ActionState s, float dt) {
		// runStep reads step before the increment. The first call runs step 0 and shows 10. The
		// twelfth call runs step 11, leaves step at 12 and returns STAGE_TITLE.
		progress = runStep();
		step++;
		StageType rc = StageType.STAGE_NONE;
		
		((LoadingView)view).setProgress(progress);
		if (step >= 12) {
			rc = StageType.STAGE_TITLE;
		}
		return rc;
	}
	
	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#onEnter()
	 */
	@Override
	public void onEnter() {
		
	}

	/* (non-Javadoc)
	 * @see com.lantenor.ui2.Stage#onLeave()
	 */
	@Override
	public void onLeave() {
		step = 0;
		progress = 0;
		view = new LoadingView(MainController.context);
	}


	/**
	 * Returns the percentage for one step index after running its loads in a fixed order from 0 to
	 * 11. Any other index loads nothing and returns 0.
	 */
	public int runStep() {
		int progress = 0;
		//1st round
		if (step == 0) {
			AttackManager.getInstance().loadAttacksFromFile();
			progress = 10;
		} else if (step == 1) {
			RoleDataManager.getInstance().loadPlayerFile();
			progress = 20;
		} else if (step == 2) {
			RoleDataManager.getInstance().loadMonsterFile();
			MonsterDropTable.getInstance().loadMonsterCsv();
			progress = 30;
		} else if (step == 3) {
			ItemDataManager.getInstance().loadItems();
			ItemIconManager.getInstance().loadIconFile();
			progress = 50;
		} else if (step == 4) {
			ExpTable.getInstance().loadExpCsv();
			progress = 60;
		} else if (step == 5) {
			ChapterManager.getInstance().loadFromFile();
			progress = 70;
		} else if (step == 6) {
			ChestTable.getInstance().loadChestCsv();
			ShopTable.getInstance().loadShopCsv();
			progress = 80;
		} 
		//2nd round
		else if (step == 7) {
			// Step 7 loads nothing and only moves the bar to 90.
			progress = 90;
		} else if (step == 8) {
			SoundManager sm = SoundManager.getInstance();
			sm.initExtraSoundIds();
			sm.initDefaultSoundIds();
			sm.loadSoundConfig();
			progress = 95;
		} else if (step == 9) {			
			GameResources.setEnabled(PayLib.hasAdPayWay());

			progress = 98;
		} else if (step == 10) {
			WorldMapPoints.getInstance().loadDefault();
			ChallengeManager.getInstance().loadFromFile();
			progress = 100;
		} else if (step == 11) {
			//load images
			GameResources.loadImages();
			// Step 10 already reports 100, so the bar stays full while this last batch loads
			// settings, hints, item groups and Pandora data.
			SettingManager.getInstance().loadSettings();
			HintManager.getInstance().loadHintsFromFile();
			ItemGroupManager.getInstance().loadGroups();
			PandoraManager.getInstance().loadPandoraFile();
			progress = 100;
		}
		return progress;
	}
}
