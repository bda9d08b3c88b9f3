/*
 * Asks for an 11-digit phone number and a code, and hands a successful entry to the result screen.
 * The next button runs submitPhoneCode, which checks that the trimmed phone is not empty, is
 * exactly 11 ASCII digits, and that the trimmed code is not empty, with a separate message for
 * each failure. On success it calls ResultContent.sendCodeResult with error code 0, the phone and
 * an empty description, and the result screen reads these back when it opens. cancelPhoneCode
 * shows page id 4003.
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

public class PhoneCodeContent extends NdFrameInnerContent {
	private EditText phoneInput;
	private EditText codeInput;
	private TextView statusText;
	private View backButton;
	private View nextButton;
	
	public PhoneCodeContent(Context context) {
		super(context);
	}
	
	public static void cancelPhoneCode() {
		FrameManager.showPage(4003, null);
	}
	
	private void submitPhoneCode() {
		String phone = phoneInput.getText().toString().trim();
		if (!TextUtils.isEmpty(phone)) {
			// Length is tested first and the digit loop can only turn verify false, so both
			// conditions must hold. "1381234567" (10 digits) fails on length alone.
			boolean verify = phone.length() == 11;
			for (int i = 0; i < phone.length(); ++i) {
				if (phone.charAt(i) < '0' || phone.charAt(i) > '9') {
					verify = false;
					break;
				}
			}
			if (!verify) {
				NdErrorHandler.showMessage(getContext(), StringIds.phone_code_invalid_number);
			} else if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
				NdErrorHandler.showMessage(getContext(), StringIds.phone_code_empty_code);
			} else {
				// Error code 0 makes sendCodeResult pass false as its flag and makes the result
				// screen choose its success text. The code the user typed is not passed on.
				ResultContent.sendCodeResult(0, phone, "");
			}
		} else {				
			// An empty trimmed phone gets its own message here, before any format or code check.
			NdErrorHandler.showMessage(getContext(), StringIds.phone_code_empty_number);
		}
	}
	
	private void onBackClick() {
	}

    @Override
    protected void _initContent(boolean refresh, int flags) {
    	clearFocus();
    }

    @Override
    protected void configureFrameView() {
        mTitleBarEnable = true;
        mLeftBtnEnable = true;
        mTitle = getContext().getString(StringIds.phone_code_title);
        mRightBtnEnable = false;
        mRightBtnTxt = "";
        mRightAction = null;
        mIsBottomBarEnable = false;
        mIsContentScroll = true;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(Layout.phone_code, null);
    }

    @Override
    protected void initView(View view) {
    	phoneInput = (EditText)view.findViewById(Id.phone_code_phone);
    	codeInput = (EditText)view.findViewById(Id.phone_code_code);
    	backButton = view.findViewById(Id.phone_code_back);
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});
    	statusText = (TextView)view.findViewById(Id.phone_code_status);
    	nextButton = view.findViewById(Id.phone_code_next);
    	nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPhoneCode();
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
