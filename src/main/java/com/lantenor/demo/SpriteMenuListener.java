/*
 * Handles SpriteCountDemoView clicks: id 0 sets the title action and clears the view's children,
 * id 1 adds one random sprite, and any other id does nothing.
 */
package com.lantenor.demo;

import android.view.View;

import com.lantenor.ui2.ActionType;

class SpriteMenuListener implements View.OnClickListener {
	final SpriteCountDemoView demoView;
	
	 SpriteMenuListener(SpriteCountDemoView spritecountdemoview)
    {
        demoView = spritecountdemoview;
    }
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case 0:
				demoView.touchState.action = ActionType.ACTION_TO_TITLE;
				demoView.removeAllViews();
				break;

			case 1:
				demoView.addSprite();
				break;
			default:
				break;
		}
	}
}
