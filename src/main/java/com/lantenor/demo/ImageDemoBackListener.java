/*
 * Handles ImageDemoView clicks: id 0, the back button, sets the title action and removes the
 * view's children; other ids are ignored.
 */
package com.lantenor.demo;

import android.view.View;

import com.lantenor.ui2.ActionType;

class ImageDemoBackListener implements View.OnClickListener {
	final ImageDemoView demoView;
	
	 ImageDemoBackListener(ImageDemoView imagedemoview)
    {
        demoView = imagedemoview;
    }
	 @Override
	 public void onClick(View view)
	{
		switch (view.getId()) {
		case 0:
			demoView.touchState.action = ActionType.ACTION_TO_TITLE;
			demoView.removeAllViews();
			break;

		default:
			break;
		}
	}
}
