/*
 * Reports the result of sending an SMS to the phone number and decides where the user goes next.
 * sendResult packs fromLogin, the error code, phone number and description under ViewParams key
 * 10002 and switches to page id 4002. On a refresh, _initContent copies these into fields, removes
 * the params and builds the message. The confirm button and the back key both run onConfirmClick,
 * which resumes only on success from the login flow and otherwise refreshes the page.
 */
package com.nd.commplatform.accountui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds.Id;
import com.nd.commplatform.res.AppResourceIds.Layout;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class SmsSentContent extends NdFrameInnerContent {
	private TextView messageText;
	private View confirmButton;
	
	public SmsSentContent(Context context) {
		super(context);
	}
	
	private void setMessage(CharSequence text) {
		messageText.setText(text);
	}
	
	public static void sendResult(boolean fromLogin, int errCode, String phoneNumber, String errDesc) {
		ViewParams params = new ViewParams(10002);
		params.putParam("fromLogin", fromLogin);
		params.putParam("errCode", errCode);
		params.putParam("phoneNumber", phoneNumber);
		params.putParam("errDesc", errDesc);
		FrameManager.switchWithFlag(4002, errCode != 0, params);
	}
	
	/**
	 * These four fields hold what _initContent read and are what onConfirmClick later decides on.
	 * A refresh without stored params leaves them at the defaults set there.
	 */
	private boolean fromLogin;
	private int errCode;
	private String phoneNumber;
	private String errDesc;
	private void onConfirmClick() {
		// Only a success reached from login resumes the earlier flow. Any failure refreshes the
		// page whatever fromLogin is.
		if (errCode == 0) {
			if (fromLogin) {
				FrameManager.resume();
			} else {
				FrameManager.refreshPage(null);
			}
		} else {
			FrameManager.refreshPage(null);
		}
	}

    @Override
    protected void _initContent(boolean refresh, int flags) {
    	clearFocus();
    	
        // Defaults are set before the lookup so that a refresh without params does not keep values
        // from an earlier result.
        if (refresh) {
            fromLogin = false;
            errCode = 0;
            phoneNumber = "";
            errDesc = "";
            ViewParams params = FrameManager.getParams(10002);
            if (null != params) {
            	fromLogin = (Boolean)params.getParam("fromLogin");
            	errCode = (Integer)params.getParam("errCode");
            	phoneNumber = (String)params.getParam("phoneNumber");
            	errDesc = (String)params.getParam("errDesc");
            	FrameManager.removeParamsFor(params);
            	
            	// only the first three and last three digits are shown
            	if (errCode == 0) {
            		// substring(8, 11) needs at least 11 characters. For "13812345678" the
            		// arguments are "138" and "678".
            		setMessage(getContext().getString(StringIds.sms_sent_success_format,
            				phoneNumber.substring(0, 3), phoneNumber.substring(8, 11),
            				PlatformFacade.getInstance().getDisplayName()));
            	} else {
            		setMessage(getContext().getString(StringIds.verify_failed_format,
            				phoneNumber.substring(0, 3), phoneNumber.substring(8, 11),
            				PlatformFacade.getInstance().getDisplayName(),
            				errDesc));
            	}
            }
        }
    }

    @Override
    protected void configureFrameView() {
        mTitleBarEnable = true;
        mLeftBtnEnable = false;
        mTitle = "";
        mRightBtnEnable = false;
        mRightBtnTxt = "";
        mRightAction = null;
        mIsBottomBarEnable = false;
        mIsContentScroll = true;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(Layout.sms_sent, null);
    }

    @Override
    protected void initView(View view) {
    	messageText = (TextView)view.findViewById(Id.sms_sent_message);
    	confirmButton = view.findViewById(Id.sms_sent_confirm);
    	confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirmClick();
			}
		});
    }

    @Override
    public NdFrameInnerContent onConfigurationChanged(int config) {
        return super.onConfigurationChanged(config);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch(keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		// Back is always consumed and acts like the confirm button, so the superclass never
    		// receives KEYCODE_BACK from this screen.
    		onConfirmClick();
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }

}
