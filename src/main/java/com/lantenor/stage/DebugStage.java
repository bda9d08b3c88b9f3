/*
 * Debug menu stage: update keeps this stage (STAGE_NONE) until an ACTION_CHANGE_STAGE action
 * arrives. It then returns whatever stage was last passed to setNextStage, and onLeave builds the
 * DebugMenuView.
 */
package com.lantenor.stage;

import com.lantenor.ui.DebugMenuView;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.ActionType;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;

public class DebugStage extends Stage {

	/**
	 * Shared by every DebugStage instance; it stays null until setNextStage is called, and update
	 * returns it unchanged.
	 */
	static StageType nextStage = null;
	
	public DebugStage() {
		this.stageType = StageType.STAGE_DEBUG;
	}
	
	public static void setNextStage(StageType stage) {
		nextStage = stage;
	}
	
	@Override
	public StageType update(ActionState act, float dt) {
		if (act.action == ActionType.ACTION_CHANGE_STAGE)
			return nextStage;
		
		return StageType.STAGE_NONE;
	}

	@Override
    public void onEnter() {
	}

	@Override
    public void onLeave() {
		view = new DebugMenuView(MainController.context);
	}

}
