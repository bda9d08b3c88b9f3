/*
 * Shows the account saved for quick login and, when the button is pressed, logs in with it through
 * LoginFlow. With no saved account the button stays disabled.
 */
package com.nd.commplatform.thirdaccount.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.widget.NdFrameInnerContent;


/**
 * Quick login (1008): logs in with the account saved on this phone and its saved password.
 */
public class QuickLoginContent extends NdFrameInnerContent {

	/**
	 * Read from DeviceInfo2 in initView and used by the login request.
	 */
	private String account;
	private TextView accountText;
	private Button loginButton;

	public QuickLoginContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		accountText = new TextView(getContext());
		// setPadding takes pixels, so the margin is 12 pixels whatever the screen density.
		accountText.setPadding(12, 12, 12, 12);
		layout.addView(accountText);
		loginButton = new Button(getContext());
		loginButton.setText(AppResourceIds.StringIds.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		layout.addView(loginButton);
		return layout;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_quick_login_content);
		mIsBottomBarEnable = false;
	}

	@Override
	protected void initView(View view) {
		// Relies on inflate having created accountText and loginButton. A null or empty account
		// disables the button, so login below is reached only with an account.
		account = DeviceInfo2.getQuickLoginInfo(getContext());
		if (account == null || account.length() == 0) {
			accountText.setText(AppResourceIds.StringIds.quick_login_none);
			loginButton.setEnabled(false);
		} else {
			accountText.setText(account);
		}
	}

	/**
	 * Nothing to load, since the account is read in initView.
	 */
	@Override
	protected void _initContent(boolean force, int flags) {
	}

	private void login() {
		new LoginFlow() {
			@Override
			protected boolean login(Context context, NdCallbackListener<Object> callback) {
				// A false return, meaning nothing to log in with, makes LoginFlow show
				// quick_login_none, the same text as the empty state.
				return PlatformFacade.getInstance().loginWithUserName(account, true, true, context,
						callback, null);
			}

			@Override
			protected int getNothingToLoginMessage() {
				return AppResourceIds.StringIds.quick_login_none;
			}
		}.start(this);
	}
}
