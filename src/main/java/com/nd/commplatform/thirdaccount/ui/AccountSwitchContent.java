package com.nd.commplatform.thirdaccount.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The user agreement (1007) that the register page's agreement link opens.
 */
public class AccountSwitchContent extends NdFrameInnerContent {

	public AccountSwitchContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(AppResourceIds.Layout.agreement, null);
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_account_switch_content);
		mIsBottomBarEnable = false;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean force, int flags) {
	}
}
