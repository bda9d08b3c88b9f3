/*
 * Runs an SMS-based login. Pressing send passes the nickname and the platform's SMS number to
 * PlatformFacade.registerSmsReceiver, whose callback delivers the answering text. When
 * SessionState.smsServerPhoneNum is still null, it first starts a login session, then sends a user
 * info request, and checks the number again afterwards. Every step reports failure to the one
 * final callback. That callback stops the loading state and either shows the error, or parses the
 * answer into account and password and starts LoginFlow.
 */
package com.nd.commplatform.thirdaccount.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.request2.UserInfoRequest2;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;

/**
 * SMS login (1003): sends the nickname by SMS to the platform's number (asked of the server in a
 * session first, when it is not known yet) and waits for the platform's answering SMS, which names
 * the nickname, then the account and its password; it logs in with them.
 */
public class SmsLoginContent extends NdFrameInnerContent {

	/**
	 * Created in inflate and read by send, so send only works after inflate has run.
	 */
	private EditText nicknameInput;

	public SmsLoginContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		// The view is built in code rather than inflated, and the inflater argument is not used.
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
		// Trimming makes a nickname of only spaces count as empty, so the hint is shown as a
		// message and nothing is sent.
		final String nickname = nicknameInput.getText().toString().trim();
		if (nickname.length() == 0) {
			NdErrorHandler.showMessage(getContext(), AppResourceIds.StringIds.nickname_hint);
			return;
		}
		// This is the end of every path. Status 0 carries the answering SMS text and any other
		// status is an error code. It clears the loading state first, so the indicator turned on
		// below is turned off on both success and failure.
		final NdCallbackListener<String> callback = new NdCallbackListener<String>() {
			@Override
			public void callback(int status, String answer) {
				notifyLoadStatus(false);
				if (status == 0) {
					login(answer);
				} else {
					NdErrorHandler.showError(getContext(), status);
				}
			}
		};
		add(callback);
		notifyLoadStatus(true);
		// When the number is already known, the session round trip is skipped and the receiver is
		// registered at once.
		if (SessionState.smsServerPhoneNum != null) {
			PlatformFacade.getInstance().registerSmsReceiver(SessionState.smsServerPhoneNum, nickname,
					getContext(), callback);
			return;
		}
		// the number is the server's (SmsServerPhoneNum of command 7), asked for in a session
		final NdCallbackListener<String> number = new NdCallbackListener<String>() {
			@Override
			public void callback(int status, String userName) {
				// A successful reply is not enough on its own: the number must also be set in
				// SessionState by now. If it is still null, the chain ends with status -3, so an
				// error is shown instead of registering without a number.
				if (status == 0 && SessionState.smsServerPhoneNum != null) {
					PlatformFacade.getInstance().registerSmsReceiver(SessionState.smsServerPhoneNum, nickname,
							getContext(), callback);
				} else {
					callback.callback(status == 0 ? -3 : status, null);
				}
			}
		};
		// First step when the number is unknown. Only a successful session leads on to the user
		// info request handled by number above. The account list it passes in is not used.
		NdCallbackListener<ArrayList<String>> session = new NdCallbackListener<ArrayList<String>>() {
			@Override
			public void callback(int status, ArrayList<String> accounts) {
				if (status == 0) {
					new UserInfoRequest2().requestUserInfo(getContext(), number);
				} else {
					callback.callback(status, null);
				}
			}
		};
		// Both intermediate listeners are added like the final one before startLogin sends the
		// first request.
		add(number);
		add(session);
		PlatformFacade.getInstance().startLogin(getContext(), session);
	}

	private void login(String answer) {
		// Splits on runs of whitespace and takes the last two words as account and password,
		// ignoring earlier words such as the nickname. For example, "bob u77 pw9" gives user "u77"
		// and password "pw9". With fewer than three words both become empty strings, and LoginFlow
		// is still started.
		String[] words = answer.trim().split("\\s+");
		final NdLoginConfig config = new NdLoginConfig();
		config.setUserName(words.length < 3 ? "" : words[words.length - 2]);
		config.setPassword(words.length < 3 ? "" : words[words.length - 1]);
		config.setAutoLogin(true);
		config.setSavePassword(true);
		LoginFlow.of(config).start(this);
	}
}
