/*
 * Loading stage that spreads world setup over six frames: each update runs the current step of
 * computeProgress, shows the returned percentage on the LoadingView, then advances step.
 */
package com.lantenor.stage;

import com.lantenor.game.World;
import com.lantenor.ui.LoadingScreen;
import com.lantenor.ui.LoadingView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;

public class ProgressStage extends Stage {

	int step;
	
	@Override
	public StageType update(ActionState act, float dt) {
		int progress = computeProgress();
		((LoadingView)view).setProgress(progress);
		step++;
		// Steps 0 to 5 run on six calls; on the sixth, step becomes 6 and STAGE_GAME is returned.
		if (step >= 6) {
			return StageType.STAGE_GAME;
		}
		return StageType.STAGE_NONE;
	}

	@Override
    public void onEnter() {
	}

	@Override
    public void onLeave() {
		view = new LoadingScreen(MainController.context);
	}
	
	/**
	 * Step 0 unloads the world and reports 10. Steps 1 to 4 call setState with 0 to 3 and report
	 * 40, 60, 80 and 100. Step 5 only reports 100.
	 */
	public int computeProgress() {
		int result = 0;
		World world = World.getInstance();
		switch (step) {
		case 0:
			world.unload();
			return 10;
		case 1:
			world.setState(0);
			result = 40;
			break;
		case 2: 
			world.setState(1);
			result = 60;
			break;
		case 3:
			world.setState(2);
			result = 80;
			break;
		case 4:
			world.setState(3);
			result = 100;
			break;
		case 5:
			result = 100;
			break;
		default:
			break;
		}
		return result;
	}

}
