/*
 * Shows a centered login hint above a button in place of a tab page's real content; tapping the
 * button passes this page to FrameManager.checkLogin. configureFrameView asks the surrounding
 * panel for a title bar without a back button and keeps the bottom bar visible, so the user can
 * still switch tabs. initView and _initContent are empty because the views built in inflate hold
 * no data to load.
 */
package com.nd.commplatform.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds;

/**
 * Stands in for a bottom-bar tab page while nobody is logged in: it asks the user to log in and
 * opens the login page.
 */
public class NdLoginDirectorView extends NdFrameInnerContent {

	public NdLoginDirectorView(Activity activity) {
		super(activity);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		// The views are built in code instead of from a layout resource; the vertical layout with
		// center gravity puts the hint and the button in the middle of the content area.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView hint = new TextView(getContext());
		hint.setText(AppResourceIds.StringIds.login_required);
		hint.setGravity(Gravity.CENTER);
		layout.addView(hint);
		Button login = new Button(getContext());
		// The button's label reuses menu_title, the same string configureFrameView sets as the
		// page title.
		login.setText(AppResourceIds.StringIds.menu_title);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameManager.checkLogin(NdLoginDirectorView.this);
			}
		});
		layout.addView(login);
		return layout;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		// No back button: this page sits at the same level as the tab pages it replaces.
		mLeftBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.menu_title);
		mIsBottomBarEnable = true;
		mIsContentScroll = false;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean force, int flags) {
	}
}
