/*
 * Turns a DrawModeDemoView button id into the view's draw mode; for id 0 it also sends the view
 * back to the title screen and clears its children.
 */
package com.lantenor.demo;

import android.view.View;

import com.lantenor.ui2.ActionType;

class DrawModeListener implements View.OnClickListener {
	
	final DrawModeDemoView demoView;
	
	 DrawModeListener(DrawModeDemoView drawmodedemoview)
    {
        demoView = drawmodedemoview;
    }
	 @Override
	 public void onClick(View view)
	{
		int drawMode = view.getId();
		switch (drawMode) {
			case 0:
				demoView.touchState.action = ActionType.ACTION_TO_TITLE;
				demoView.removeAllViews();
			default:
				break;
		}
		// Runs for every id, so pressing back also leaves drawMode at 0.
		demoView.drawMode = drawMode;
	}
}
