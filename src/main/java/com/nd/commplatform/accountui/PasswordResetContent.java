/*
 * Collects an account name, an 11-digit phone number and a code for a password reset, and moves on
 * to the password confirm screen when they pass. The next button runs submitReset, which checks in
 * a fixed order: account not blank, phone not blank, phone exactly 11 ASCII digits, code not
 * blank. The first failing check shows its own message and stops. Every check trims the text
 * first. notifyResetDone shows page id 4005 with no parameters.
 */
package com.nd.commplatform.accountui;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds.Id;
import com.nd.commplatform.res.AppResourceIds.Layout;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PasswordResetContent extends NdFrameInnerContent {
	private EditText accountInput;
	private EditText phoneInput;
	private EditText codeInput;
	private TextView statusText;
	private View backButton;
	private View nextButton;
	
	public PasswordResetContent(Context context) {
		super(context);
	}
	
	public static void notifyResetDone() {
		FrameManager.showPage(4005, null);
	}
	
	private void onBackClick() {
	}
	
	private void submitReset() {
		// Trimmed before testing, so an account of only spaces is treated as empty and nothing
		// after this point runs.
		if (TextUtils.isEmpty(accountInput.getText().toString().trim())) {
			NdErrorHandler.showMessage(getContext(), StringIds.password_reset_empty_account);
			return;
		}
		String phone = phoneInput.getText().toString().trim();
		if (!TextUtils.isEmpty(phone)) {
			// Starts true only for length 11, and the loop can only clear it, on the first
			// character outside '0'..'9'. For example, "13812345678" passes, while "1381234567a"
			// and the 12-digit "138123456789" both fail.
			boolean verify = phone.length() == 11;
			for (int i = 0; i < phone.length(); ++i) {
				if (phone.charAt(i) < '0' || phone.charAt(i) > '9') {
					verify = false;
					break;
				}
			}
			if (!verify) {
				NdErrorHandler.showMessage(getContext(), StringIds.password_reset_invalid_number);
			} else if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
				NdErrorHandler.showMessage(getContext(), StringIds.password_reset_empty_code);
			} else {
				// The entered account, phone and code are not passed on; the confirm screen opens
				// with no parameters.
				PasswordConfirmContent.notifyPasswordChanged();
			}
		} else {				
			// Reached when the trimmed phone is empty, so the empty-number message takes priority
			// over the format and code checks.
			NdErrorHandler.showMessage(getContext(), StringIds.password_reset_empty_number);
		}
	}

    @Override
    protected void _initContent(boolean refresh, int flags) {
    	clearFocus();
    }

    @Override
    protected void configureFrameView() {
        mTitleBarEnable = true;
        mLeftBtnEnable = true;
        mTitle = getContext().getString(StringIds.password_reset_title);
        mRightBtnEnable = false;
        mRightBtnTxt = "";
        mRightAction = null;
        mIsBottomBarEnable = false;
        mIsContentScroll = true;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(Layout.password_reset, null);
    }

    @Override
    protected void initView(View view) {
    	accountInput = (EditText)view.findViewById(Id.password_reset_account);
    	phoneInput = (EditText)view.findViewById(Id.password_reset_phone);
    	codeInput = (EditText)view.findViewById(Id.password_reset_code);
    	backButton = view.findViewById(Id.password_reset_back);
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});
    	statusText = (TextView)view.findViewById(Id.password_reset_status);
    	nextButton = view.findViewById(Id.password_reset_next);
    	nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitReset();
			}
		});
    }

    @Override
    public NdFrameInnerContent onConfigurationChanged(int config) {
        return super.onConfigurationChanged(config);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
