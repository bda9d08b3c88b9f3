/*
 * Phone number entry screen that routes its result to SmsSentContent and behaves differently when
 * opened from the login flow. startPhoneInput stores the fromLogin flag under ViewParams key 10001
 * and shows page id 4001. On a refresh, _initContent reads the flag back and removes the params.
 * When the flag is set, the right title-bar button and the back key call FrameManager.resume.
 * Otherwise the right button refreshes the page and back goes to the superclass.
 * verifyPhoneAndSubmit carries the flag on through SmsSentContent.sendResult.
 */
package com.nd.commplatform.accountui;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds.Id;
import com.nd.commplatform.res.AppResourceIds.Layout;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PhoneInputContent extends NdFrameInnerContent {
	private View hintGroup;
	private View phoneRow;
	private ImageView closeImage;
	private ImageView arrowImage;
	private ImageView logoImage;
	private View footerGroup;
	private EditText phoneInput;
	private EditText codeInput;
	private View helpButton;
	private TextView hintText;
	private View nextButton;
	
	public PhoneInputContent(Context context) {
		super(context);
	}
	
	public static void startPhoneInput(boolean fromLogin) {
		ViewParams params = new ViewParams(10001);
		params.putParam("fromLogin", fromLogin);
		FrameManager.showPage(4001, params);
	}
	
	private void setGroupVisibility(int visibility) {
		hintGroup.setVisibility(visibility);
		footerGroup.setVisibility(visibility);
	}
	
	/**
	 * Written only on a refresh in _initContent, so between refreshes it keeps its last value; a
	 * Java field starts as false.
	 */
	private boolean fromLogin;
	private void verifyPhoneAndSubmit() {
		// When the phone field is not visible, no input is checked and a fixed 11-digit number is
		// sent instead. Its 11 characters satisfy the substring calls in SmsSentContent.
		if (phoneInput.getVisibility() == View.VISIBLE) {
			String phone = phoneInput.getText().toString().trim();
			if (!TextUtils.isEmpty(phone)) {
				// Exactly 11 characters, each '0' to '9'. For example, "13812345678" passes, and
				// "+8613812345", also 11 long, fails on the '+'.
				boolean verify = phone.length() == 11;
				for (int i = 0; i < phone.length(); ++i) {
					if (phone.charAt(i) < '0' || phone.charAt(i) > '9') {
						verify = false;
						break;
					}
				}
				if (!verify) {
					NdErrorHandler.showMessage(getContext(), StringIds.phone_input_invalid_number);
				} else if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
					NdErrorHandler.showMessage(getContext(), StringIds.phone_input_empty_code);
				} else {
					SmsSentContent.sendResult(fromLogin, 0, phone, "");
				}
			} else {				
				NdErrorHandler.showMessage(getContext(), StringIds.phone_input_empty_number);
			}
		} else {
			SmsSentContent.sendResult(fromLogin, 0, "13000000000", "");
		}
	}
	
	private void onRightButton() {
		if (fromLogin) {
			FrameManager.resume();
		} else {
			FrameManager.refreshPage(null);
		}
	}
	
	private void onHelpClick() {
	}

	private void initState() {
	}

    @Override
    protected void _initContent(boolean refresh, int flags) {
    	clearFocus();
    	
    	initState();
    	
        // Both groups are made visible on every call, refresh or not.
        setGroupVisibility(View.VISIBLE);
        
        if (refresh) {
            // Reset before reading, so a refresh with no stored params puts the screen in the
            // non-login mode.
            fromLogin = false;
            ViewParams params = FrameManager.getParams(10001);
            if (null != params) {
            	// The unboxing cast expects a Boolean under this key, which is what
            	// startPhoneInput stores.
            	fromLogin = (Boolean)params.getParam("fromLogin");
            	// The params are consumed here, so a later refresh without a new startPhoneInput
            	// call falls back to fromLogin false.
            	FrameManager.removeParamsFor(params);
            }
            
            // configureFrameView leaves the left button off, so it is enabled only outside the
            // login flow, and notifyTitleBarStatus is needed to apply the change.
            if (!fromLogin) {
            	mLeftBtnEnable = true;
            	notifyTitleBarStatus();
            }
        }
    }

    @Override
    protected void configureFrameView() {
        mTitleBarEnable = true;
        mLeftBtnEnable = false;
        mTitle = "";
        mRightBtnEnable = true;
        mRightBtnTxt = this.getContext().getString(StringIds.phone_input_right_button);
        mRightAction = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightButton();
			}
		};
        mIsBottomBarEnable = false;
        mIsContentScroll = true;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(Layout.phone_input, null);
    }

    @Override
    protected void initView(View view) {
    	phoneRow = view.findViewById(Id.phone_input_phone_row);
    	closeImage = (ImageView)view.findViewById(Id.phone_input_close_image);
    	arrowImage = (ImageView)view.findViewById(Id.phone_input_arrow_image);
    	logoImage = (ImageView)view.findViewById(Id.phone_input_logo_image);
    	hintGroup = view.findViewById(Id.phone_input_hint_group);
    	phoneInput = (EditText)view.findViewById(Id.phone_input_phone);
    	footerGroup = view.findViewById(Id.phone_input_footer_group);
    	codeInput = (EditText)view.findViewById(Id.phone_input_code);
    	helpButton = view.findViewById(Id.phone_input_help);
    	helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHelpClick();
			}
		});
    	hintText = (TextView)view.findViewById(Id.phone_input_hint_text);
    	nextButton = view.findViewById(Id.phone_input_next);
    	nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyPhoneAndSubmit();
			}
		});
    }

    @Override
    public NdFrameInnerContent onConfigurationChanged(int config) {
        return super.onConfigurationChanged(config);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		// In the login flow, back is consumed and returns through FrameManager.resume.
    		// Otherwise, and for every other key, the superclass handles it.
    		if (fromLogin) {
    			FrameManager.resume();
    			return true;
    		}
    		break;
    	}
        return super.onKeyDown(keyCode, event);
    }

}
