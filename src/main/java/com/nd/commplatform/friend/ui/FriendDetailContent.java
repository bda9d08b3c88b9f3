/*
 * Builds a vertical layout in code: an info line and two buttons that act on the uin read when the
 * page is first shown. On a forced init it takes the uin from the ViewParams stored under
 * USER_PARAMS and removes those params. It then shows the raw uin, requests the user's info, and
 * replaces the text with the formatted nickname, uin and mood when the reply succeeds.
 */
package com.nd.commplatform.friend.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.friend.FriendActions;
import com.nd.commplatform.friend.view.SendMessageView;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * A user's page (3001), opened for a uin (FriendActions.lookup, the user links of messages,
 * openUserProfile): nickname and mood, and buttons to write to the user and to set the remark.
 */
public class FriendDetailContent extends NdFrameInnerContent {

	/**
	 * Null until a forced init finds params; both buttons do nothing while it is null.
	 */
	private String uin;
	private TextView infoText;

	public FriendDetailContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		infoText = new TextView(getContext());
		infoText.setPadding(12, 12, 12, 12);
		layout.addView(infoText);
		Button send = new Button(getContext());
		send.setId(AppResourceIds.Id.user_message_button);
		send.setText(AppResourceIds.string.send_message_title);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uin != null) {
					SendMessageView.sendMessage(uin);
				}
			}
		});
		layout.addView(send);
		Button remark = new Button(getContext());
		remark.setText(AppResourceIds.StringIds.title_friend_remark_content);
		remark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uin != null) {
					FriendRemarkContent.open(uin);
				}
			}
		});
		layout.addView(remark);
		return layout;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_friend_detail_content);
		mIsBottomBarEnable = false;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean force, int flags) {
		// Only forced inits read the params, so returning to the page keeps the user already
		// shown.
		if (!force) {
			return;
		}
		ViewParams params = FrameManager.getParams(FriendActions.USER_PARAMS);
		uin = params == null ? null : (String) params.getParam("uin");
		// Params are removed right after reading, so the next page that looks under USER_PARAMS
		// gets only its own.
		FrameManager.removeParams(FriendActions.USER_PARAMS);
		if (uin == null) {
			return;
		}
		// The uin is shown at once and replaced when the reply arrives; on failure it stays and an
		// error is shown.
		infoText.setText(uin);
		NdCallbackListener<NdUserInfo> callback = new NdCallbackListener<NdUserInfo>() {
			@Override
			public void callback(int status, NdUserInfo info) {
				notifyLoadStatus(false);
				if (status != 0 || info == null) {
					NdErrorHandler.showError(getContext(), status);
					return;
				}
				// A null mood is shown as empty text.
				infoText.setText(getContext().getString(AppResourceIds.StringIds.user_info_format,
						info.getNickName(), info.getUin(),
						info.getEmotion() == null ? "" : info.getEmotion()));
			}
		};
		add(callback);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getUserInfo(uin, 7, getContext(), callback);
	}
}
