/*
 * A menu page inside the frame. configureFrameView turns on the title bar and left button and
 * leaves the right button off, with a listener that does nothing. inflate supplies the menu
 * layout, and initView wires two buttons that ask FrameManager to show pages 1002 and 1003 with no
 * parameters. _initContent is empty, so the page looks the same on every show.
 */
package com.nd.commplatform.thirdaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class MenuContent extends NdFrameInnerContent {

	public MenuContent(Context context) {
		super(context);
	}

	@Override
	protected void _initContent(boolean isFirstShow, int flags) {
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable 	= true;
		mLeftBtnEnable 		= true;
		mTitle 				= getContext().getString(com.nd.commplatform.res.AppResourceIds.StringIds.menu_title);
		mRightBtnEnable 	= false;
		mRightBtnTxt 		= getContext().getString(com.nd.commplatform.res.AppResourceIds.StringIds.menu_right_button);
		// Given a no-op listener so the right action is never null, even though the button stays
		// disabled here.
		mRightAction 		= new EmptyClickListener();
		mIsBottomBarEnable 	= false;
		mIsContentScroll 	= true;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(com.nd.commplatform.res.AppResourceIds.Layout.menu, null);
	}

	@Override
	protected void initView(View contentView) {
		// Both button fields stay null until initView runs. Each listener passes null as the page
		// parameters.
		firstButton = contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.first_button);
		firstButton.setOnClickListener(new FirstButtonListener());
		secondButton = contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.second_button);
		secondButton.setOnClickListener(new SecondButtonListener());
	}
	protected View secondButton;
	protected View firstButton;
	private class FirstButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			FrameManager.showPage(1002, null);
		}
	}

	private class SecondButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			FrameManager.showPage(1003, null);
		}
	}

	private class EmptyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}
}
