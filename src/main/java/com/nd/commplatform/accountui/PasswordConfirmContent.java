/*
 * Shows a password field and a repeat field, and checks them when the submit button is pressed.
 * initView wires the button to checkPasswordMatch. That method first tests the password with
 * DeviceInfo2.isValidPassword, then requires the repeat to match exactly, and only then calls
 * FrameManager.refreshPage. The static notifyPasswordChanged opens this screen through page id
 * 4006, and the reset screen calls it once its own checks pass.
 */
package com.nd.commplatform.accountui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds.Id;
import com.nd.commplatform.res.AppResourceIds.Layout;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PasswordConfirmContent extends NdFrameInnerContent {
	private EditText passwordInput;
	private EditText confirmInput;
	private View submitButton;
	
	public PasswordConfirmContent(Context context) {
		super(context);
	}
	
	public static void notifyPasswordChanged() {
		// Passes false as the flag and no parameters, and _initContent here reads none, so this
		// screen starts from whatever the fields already hold.
		FrameManager.switchWithFlag(4006, false, null);
	}
	
	private void checkPasswordMatch() {
		String passwdText = passwordInput.getText().toString();
		if (!DeviceInfo2.isValidPassword(passwdText)) {
			Toast.makeText(getContext(), StringIds.password_invalid, Toast.LENGTH_LONG).show();
		} else if (0 != passwdText.compareTo(confirmInput.getText().toString())) {
			NdErrorHandler.showMessage(getContext(), StringIds.password_mismatch);
		} else {
			FrameManager.refreshPage(null);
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
        mTitle = getContext().getString(StringIds.password_confirm_title);
        mRightBtnEnable = false;
        mRightBtnTxt = "";
        mRightAction = null;
        mIsBottomBarEnable = false;
        mIsContentScroll = true;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(Layout.password_confirm, null);
    }

    @Override
    protected void initView(View view) {
    	passwordInput = (EditText)view.findViewById(Id.password_confirm_password);
    	confirmInput = (EditText)view.findViewById(Id.password_confirm_repeat);
    	submitButton = view.findViewById(Id.password_confirm_submit);
    	submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPasswordMatch();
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
