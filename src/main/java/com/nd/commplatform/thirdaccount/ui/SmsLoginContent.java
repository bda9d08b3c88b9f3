package com.nd.commplatform.thirdaccount.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * SMS login (1003): sends the nickname by SMS to the platform's number and waits for the
 * platform's answering SMS; then the login page takes over again.
 */
public class SmsLoginContent extends NdFrameInnerContent {

	private EditText nicknameInput;

	public SmsLoginContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		nicknameInput = new EditText(getContext());
		nicknameInput.setHint(AppResourceIds.StringIds.nickname_hint);
		nicknameInput.setSingleLine();
		layout.addView(nicknameInput);
		Button send = new Button(getContext());
		send.setText(AppResourceIds.string.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		layout.addView(send);
		return layout;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_sms_login_content);
		mIsBottomBarEnable = false;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean force, int flags) {
	}

	private void send() {
		String nickname = nicknameInput.getText().toString().trim();
		if (nickname.length() == 0) {
			NdErrorHandler.showMessage(getContext(), AppResourceIds.StringIds.nickname_hint);
			return;
		}
		NdCallbackListener<Integer> callback = new NdCallbackListener<Integer>() {
			@Override
			public void callback(int status, Integer data) {
				notifyLoadStatus(false);
				if (status == 0) {
					Toast.makeText(getContext(), AppResourceIds.StringIds.sms_login_done,
							Toast.LENGTH_SHORT).show();
					FrameManager.refreshPage(null);
				} else {
					NdErrorHandler.showError(getContext(), status);
				}
			}
		};
		add(callback);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().registerSmsReceiver(SessionState.smsServerPhoneNum, nickname,
				getContext(), callback);
	}
}
