/*
 * Lets the user edit an invitation message and sends it to the friends picked on the friend list
 * page. startSendInvite stores the picks and text under key 110 and shows page 117; on activation
 * loadInviteArgs reads and removes them, and a non-null text replaces the default message. The
 * send button gathers each friend's uin, disables itself and shows loading during the request. On
 * success it marks the friends disabled and refreshes the page, and on failure it shows the error;
 * in both cases it re-enables the button.
 */
package com.nd.commplatform.invite;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;

public class InviteMessageContent extends NdFrameInnerContent {

	private List<SelectableFriend> selectedUsers;
	private EditText messageInput;

	private String inviteDesc;

	/**
	 * Registered in slot 0 through add(0, ...) before sending and released with remove(0) when the
	 * reply arrives.
	 */
	private NdCallbackListener inviteCallback;

	public InviteMessageContent(Context context) {
		super(context);
	}

	public static void startSendInvite(List<SelectableFriend> selectedUsers,
			String inviteDesc) {
		ViewParams vp = new ViewParams(110);
		vp.putParam("ndInviteFriendUserInfo_list", selectedUsers);
		vp.putParam("inviteDesc", inviteDesc);
		FrameManager.showPage(117, vp);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(
				AppResourceIds.Layouts.inviteMessage,
				null);
	}

	@Override
	protected void initView(View view) {
		// Input is capped at 300 characters. The default text is formatted with the app name, and
		// _initContent overwrites it when an invite text was passed in.
		messageInput = (EditText) findViewById(AppResourceIds.Ids.inviteMessageInput);
		messageInput.setHint(null);
		messageInput
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						300) });
		messageInput.setText(getContext().getString(
				AppResourceIds.Strings.defaultInviteMessage, PlatformFacade
						.getInstance().getAppName()));
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mTitle = getContext().getString(
				AppResourceIds.Strings.inviteFriendTitle);
		mRightBtnEnable = true;
		mRightBtnTxt = getContext().getString(
				AppResourceIds.Strings.sendButton);
		mRightAction = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				String message = messageInput.getText().toString();
				inviteCallback = new NdCallbackListener() {

					@Override
					public void callback(int retCode, Object ext) {
						// Releases the slot-0 registration made just before the send.
						remove(0);
						if (retCode == 0) {
							Toast.makeText(
									getContext(),
									AppResourceIds.Strings.inviteSentToast,
									Toast.LENGTH_LONG)
									.show();
							// On success every sent friend is marked invited before the page
							// refreshes.
							for (SelectableFriend u : selectedUsers) {
								// These are the same entry objects held by the friend list, whose
								// clearSelectionIfDisabled then drops its selection.
								u.setDisabled(true);
							}
							FrameManager.refreshPage(null);
						} else {
							NdErrorHandler.showError(getContext(), retCode);
						}
						// Runs on both success and failure, so the user can send again.
						v.setEnabled(true);
						notifyLoadStatus(false);
					}
				};
				List<String> uins = new ArrayList<String>();
				for (SelectableFriend u : selectedUsers) {
					uins.add(u.friendInfo.getBaseUserInfo().getUin());
				}
				// With no picks nothing is sent, and the button stays enabled.
				if (uins.size() > 0) {
					v.setEnabled(false);
					notifyLoadStatus(true);
					add(0, inviteCallback);
					PlatformFacade.getInstance().sendInvite(uins, message,
							getContext(), inviteCallback);
				}
			}
		};

		mIsBottomBarEnable = false;
		mIsContentScroll = true;
	}

	@Override
	protected void _initContent(boolean activate, final int tabIndex) {
		if (activate) {
			loadInviteArgs();
		}
		if (activate && inviteDesc != null) {
			messageInput.setText(inviteDesc);
		}
	}

	/**
	 * If no params are found, the fields keep their earlier values. The params are removed after
	 * reading, so each hand-off is used once.
	 */
	private void loadInviteArgs() {
		ViewParams vp = FrameManager.getParams(110);
		if (vp != null) {
			this.selectedUsers = (List<SelectableFriend>) vp
					.getParam("ndInviteFriendUserInfo_list");
			this.inviteDesc = (String) vp.getParam("inviteDesc");
		}
		FrameManager.removeParams(110);
	}
}
