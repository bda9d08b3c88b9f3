/*
 * Composes and sends a text message to a user. sendMessage stores the recipient uin as a frame
 * parameter and opens the page; on setup, the input gets a hint and a 140-character limit, and the
 * parameters are read into session. The send button validates the text, registers a callback under
 * id 101, shows the loading state and sends. The callback clears that id and hides loading, then
 * either shows a success toast and refreshes the page or shows the error.
 */
package com.nd.commplatform.friend.view;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class SendMessageView extends NdFrameInnerContent {

	public SendMessageView(Context context) {
		super(context);
	}

	private EditText inputView;
	private ViewParams session;
	private NdCallbackListener sendCallback;

	public static void sendMessage(String uin) {
		ViewParams viewParams = new ViewParams(106);
		viewParams.putParam("uin", uin);
		FrameManager.showPage(302, viewParams);
	}

	/**
	 * Reads the parameters without removing them; the send button takes the recipient uin from
	 * this session.
	 */
	private void loadSession() {
		session = FrameManager.getParams(106);
	}
	
	@Override
	protected void _initContent(boolean isRestore, int count) {
		inputView.setHint(AppResourceIds.string.send_message_hint);
		// Caps the input at 140 characters; the filter cuts off any longer typed or pasted text.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		loadSession();
	}

	@Override
	protected View inflate(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(AppResourceIds.layout.send_message, null);
	}
	
	@Override
	protected void initView(View parentView) {
		inputView = (EditText) findViewById(AppResourceIds.id.message_input);
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mTitle = getContext().getString(AppResourceIds.string.send_message_title);
		mRightBtnEnable = true;
		mRightBtnTxt = getContext().getString(AppResourceIds.string.send);
		mRightAction = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignore the click while a send request is still pending
				if (getCallback(101) == null) {
					final String msg = inputView.getText().toString();
					// When DeviceInfo2.checkMessage rejects the text, the click does nothing
					// further here.
					if (DeviceInfo2.checkMessage(getContext(), msg)) {
						sendCallback = new NdCallbackListener() {

							@Override
							public void callback(int status, Object data) {
								// Removing id 101 first lets the next click send again whatever
								// the outcome; status 0 counts as success.
								remove(101);
								notifyLoadStatus(false);
								if (status == 0) {
									Toast.makeText(getContext(), AppResourceIds.string.send_message_success,
											Toast.LENGTH_LONG).show();
									FrameManager.refreshPage(null);
								} else {
									NdErrorHandler.showError(getContext(), status);
								}
							}
						};
						add(101, sendCallback);
						notifyLoadStatus(true);
						NdMsgContent mesContent = new NdMsgContent();
						mesContent.setContent(msg);
						PlatformFacade.getInstance().sendMessage((String)session.getParam("uin"), mesContent, getContext(), sendCallback);
					}
				}
			}
		};
		mIsBottomBarEnable = true;
		mIsContentScroll = true;
	}
}
