/*
 * A full-view loading overlay: a black background at alpha 128 of 255 with a large spinner whose
 * top-left corner sits 30 pixels up and left of the screen centre. The spinner is built from
 * MainController.context, not from the constructor's context.
 */
package com.lantenor.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.lantenor.ui2.MainController;
import com.lantenor.ui2.UIView;
import com.lantenor.util.GameResources;

public class LoadingView2 extends UIView {

	ProgressBar spinner;
	public LoadingView2(Context context) {
		super(context);
		setBackgroundColor(Color.argb(128, 0, 0, 0));
		spinner = new ProgressBar(MainController.context, null, android.R.attr.progressBarStyleLarge);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				GameResources.getHalfWidth() - 30, GameResources.getHalfHeight() - 30);
		addView(spinner, params);
		
	}

}
