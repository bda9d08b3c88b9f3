/*
 * Base layout for stage screens. Its touchState is the input MainController.updateFrame passes to
 * the stage when this view is the topmost child of the main layout, and it is reset after every
 * update. Each show method builds a new InfoView, replaces any earlier dialog reference and sets
 * dialogShown. onInit, onEnter and onExit do nothing here.
 */
package com.lantenor.ui2;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.lantenor.b.actor.Vector2;
import com.lantenor.herocn.R;
import com.lantenor.ui.InfoView;
import com.lantenor.ui.LoadingView2;
import com.lantenor.util.GameResources;

public class UIView extends AbsoluteLayout {
	public Stage stage;

	public boolean dialogShown = false;

	public InfoView dialog;

	public ActionState touchState = new ActionState();

	public boolean initialized = false;

	public LoadingView2 scrollView;

	public void showDialog(String msg) {
		dialog = new InfoView(MainController.context);
		dialog.showInfoAtDefaultPosition(msg, GameResources
				.getLocalizedString(R.string.INFOVIEW_TITLE), this);
		dialogShown = true;
	}

	/**
	 * closeble is passed through to the InfoView. showInfoWithCancel differs only in letting the
	 * caller choose the cancel button, which this method passes as false.
	 */
	public void showInfo(String message, boolean closeble) {
		dialog = new InfoView(MainController.context);
		dialog.showInfoDefaultSize(message, GameResources
				.getLocalizedString(R.string.INFOVIEW_TITLE), new Vector2(-1,
				-1), closeble, this, false);
		dialogShown = true;
	}

	public void showInfoWithCancel(String message, boolean closeble,
			boolean showCancelButton) {
		dialog = new InfoView(MainController.context);
		dialog.showInfoDefaultSize(message, GameResources
				.getLocalizedString(R.string.INFOVIEW_TITLE), new Vector2(-1,
				-1), closeble, this, showCancelButton);
		dialogShown = true;
	}

	public void initScrollView(String title) {
		// The initialized flag turns repeat calls into no-ops, so at most one LoadingView2 is ever
		// added.
		if (!initialized) {
			initialized = true;
			scrollView = new LoadingView2(MainController.context);
			// Width and height come from getScreenWidth and getScreenHeight, the same extents
			// GLRenderer uses for its projection. The view is placed at (0, 0).
			this.addView(scrollView, new AbsoluteLayout.LayoutParams(GameResources
					.getScreenWidth(), GameResources.getScreenHeight(), 0, 0));
			this.setFocusable(false);
		}
	}

	public UIView(Context context) {
		super(context);
	}

	public void onInit() {
	}

	public void onEnter() {
	}

	public void onExit() {
	}
}
