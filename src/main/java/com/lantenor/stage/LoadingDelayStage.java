/*
 * Adds up frame time and asks for the loading stage once 1.5 seconds have passed; onLeave creates
 * the LogoSplash view.
 */
package com.lantenor.stage;

import com.lantenor.ui.LogoSplash;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;

public class LoadingDelayStage extends Stage {

	float elapsed = 0;
	
	@Override
	public StageType update(ActionState action, float delta) {
		this.elapsed += delta;
		
		// elapsed is never reset, so once the threshold is reached the stage keeps returning
		// STAGE_LOADING.
		boolean loaded = elapsed >= 1.5f;
		return loaded ? StageType.STAGE_LOADING : StageType.STAGE_NONE;
	}

	@Override
	public void onEnter() {
	}

	@Override
	public void onLeave() {
		view = new LogoSplash(MainController.context);
	}

}
