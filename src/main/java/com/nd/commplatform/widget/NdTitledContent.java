/*
 * A page that is empty apart from its title bar. The title is read from the string resource id
 * given to the constructor, the back button is on, and the right button and the bottom bar are
 * off. The empty LinearLayout fills the content area, and initView and _initContent load nothing.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A page that shows only its title with a back button.
 */
public class NdTitledContent extends NdFrameInnerContent {

	/**
	 * Resolved only in configureFrameView through getString, so it must name a valid string
	 * resource.
	 */
	private final int titleId;

	public NdTitledContent(Context context, int titleId) {
		super(context);
		this.titleId = titleId;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return new LinearLayout(getContext());
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(titleId);
		mIsBottomBarEnable = false;
		mIsContentScroll = false;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean force, int flags) {
	}
}
