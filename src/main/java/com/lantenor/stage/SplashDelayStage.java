/*
 * Waits for 3 seconds of accumulated frame time, then asks for the logo stage; onLeave creates the
 * LogoScreen2 view.
 */
package com.lantenor.stage;

import com.lantenor.ui.LogoScreen2;
import com.lantenor.ui2.ActionState;
import com.lantenor.ui2.MainController;
import com.lantenor.ui2.Stage;
import com.lantenor.ui2.StageType;

public class SplashDelayStage extends Stage {

	float elapsed = 0;
	
	@Override
	public StageType update(ActionState action, float delta) {
		this.elapsed += delta;
		
		// elapsed is never reset, so once the threshold is reached the stage keeps returning
		// STAGE_LOGO.
		boolean loaded = elapsed >= 3.0f;
		return loaded ? StageType.STAGE_LOGO : StageType.STAGE_NONE;
	}

	@Override
	public void onEnter() {
	}

	@Override
	public void onLeave() {
		view = new LogoScreen2(MainController.context);
	}

}
