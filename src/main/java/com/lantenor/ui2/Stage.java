/*
 * Abstract base for a game screen. Subclasses implement enter, leave and an update that takes an
 * ActionState and a time delta and returns a StageType. They may attach or detach their view
 * through the shared MainController instance.
 */
package com.lantenor.ui2;

import com.lantenor.util.AssetUtil;

public abstract class Stage {

	public UIView 			view 			= null;

	public StageType 		stage 			= StageType.STAGE_NONE;
	public StageType 		stageType;

	// Constructor

	public Stage() {
	}

	// ---------- Override method ----------

	abstract public void onEnter();

	abstract public void onLeave(); 

	abstract public StageType update(ActionState actionState, float delta); 

	// ---------- Override end ----------
	public void addToMainView() {
		// A stage without a view is logged and not added.
		if (this.view == null) {
			AssetUtil.log("Stage addtoMainView, view is null");
			return;
		}
		MainController.instance.addView(this.view);
	}

	public void removeFromMainView() {
		if (this.view != null) {
			MainController.instance.removeView(this.view);
		}
	}
}
