/*
 * Shows the outcome of the phone code step as one line of text. sendCodeResult stores the error
 * code, phone number and error description under ViewParams key 10003 and switches to page id
 * 4004. On a refresh, _initContent reads those params back and formats a success or failure string
 * with the phone number and PlatformFacade's display name. It then removes the params, so each
 * stored result is shown once.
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

public class ResultContent extends NdFrameInnerContent {
	private TextView resultText;
	
	public ResultContent(Context context) {
		super(context);
	}
	
	public static void sendCodeResult(int errCode, String phoneNumber, String errDesc) {
		ViewParams params = new ViewParams(10003);
		params.putParam("errCode", errCode);
		params.putParam("phoneNumber", phoneNumber);
		params.putParam("errDesc", errDesc);
		// The flag is errCode != 0. For example, 0 gives false and any failure code gives true.
		FrameManager.switchWithFlag(4004, errCode != 0, params);
	}
	
	public void setResultText(CharSequence text) {
		resultText.setText(text);
	}

    @Override
    protected void _initContent(boolean refresh, int flags) {
    	clearFocus();
    	
        if (refresh) {
            ViewParams params = FrameManager.getParams(10003);
            // With no stored params, for example on a refresh not preceded by sendCodeResult, the
            // previous text stays unchanged.
            if (null != params) {
            	// The unboxing cast expects an Integer under this key, which is what
            	// sendCodeResult stores.
            	int errCode = (Integer)params.getParam("errCode");
            	String phoneNumber = (String)params.getParam("phoneNumber");
            	String errDesc = (String)params.getParam("errDesc");
            	
            	if (errCode == 0) {
            		setResultText(getContext().getString(StringIds.phone_code_success_format,
            				phoneNumber,
            				PlatformFacade.getInstance().getDisplayName()));
            	} else {
            		// The failure text takes errDesc as a third argument after the phone number
            		// and display name.
            		setResultText(getContext().getString(StringIds.phone_code_failed_format,
                    		phoneNumber,
            				PlatformFacade.getInstance().getDisplayName(),
            				errDesc));
            	}
            	
            	FrameManager.removeParamsFor(params);
            }
        }
    }

    @Override
    protected void configureFrameView() {
        mTitleBarEnable = true;
        mLeftBtnEnable = true;
        mTitle = "";
        mRightBtnEnable = false;
        mRightBtnTxt = "";
        mRightAction = null;
        mIsBottomBarEnable = false;
        mIsContentScroll = true;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(Layout.phone_code_result, null);
    }

    @Override
    protected void initView(View view) {
    	resultText = (TextView)view.findViewById(Id.phone_code_result_text);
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
