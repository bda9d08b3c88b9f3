/*
 * Shows a LogoScreen; once it reports finished, moves to the second logo stage when
 * MainController.marketShow is set, or to loading otherwise. Entering the stage releases every
 * cached texture.
 */
package com.lantenor.stage;

import com.lantenor.gfx.TextureCache;
import com.lantenor.ui.LogoScreen;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;

public class LogoStage extends Stage {
	
	public LogoStage() {
		stageType = StageType.STAGE_LOGO;
	}

	// return next stage
	@Override
	public StageType update(ActionState action, float delta) {
		// The cast needs onLeave to have already set view to a LogoScreen.
		if (((LogoScreen)view).isFinished()) {
			if (MainController.marketShow) {
				return StageType.STAGE_KR_LOGO2;
			}
			
			// return next stage;
			return StageType.STAGE_LOADING;
		}
		
		// return next stage;
		return StageType.STAGE_NONE;
	}
	
	@Override
	public void onEnter() {
		TextureCache.getInstance().releaseAll();
	}
	
	@Override
	public void onLeave() {
		// create new view
		view = new LogoScreen(MainController.context);
	}
}
