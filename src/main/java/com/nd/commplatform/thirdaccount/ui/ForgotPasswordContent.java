/*
 * Builds its own form in code rather than from a layout: an account field and a next button that
 * opens page 1010 with the typed account. The frame shows a title bar with only the left button
 * enabled and no bottom bar.
 */
package com.nd.commplatform.thirdaccount.ui;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * Forgotten password (1005): asks for the account and opens the platform's password page (1010)
 * for it (params 7001 "account").
 */
public class ForgotPasswordContent extends NdFrameInnerContent {

	/**
	 * Set in inflate and read when the button is clicked, after the view exists.
	 */
	private EditText accountInput;

	public ForgotPasswordContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		accountInput = new EditText(getContext());
		accountInput.setHint(AppResourceIds.StringIds.account_hint);
		accountInput.setSingleLine();
		accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
		layout.addView(accountInput);
		Button next = new Button(getContext());
		next.setText(AppResourceIds.StringIds.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewParams params = new ViewParams(7001);
				// The account is trimmed but not checked, so a blank field sends an empty
				// "account".
				params.putParam("account", accountInput.getText().toString().trim());
				FrameManager.showPage(ContentCodes.CODE_1010, params);
			}
		});
		layout.addView(next);
		return layout;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_forgot_password_content);
		mIsBottomBarEnable = false;
	}

	/**
	 * Left empty because inflate already builds and wires both views, and _initContent loads
	 * nothing.
	 */
	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean force, int flags) {
	}
}
