/*
 * Opened through open, which stores the uin under USER_PARAMS and shows page 203. A forced init
 * reads and removes those params, asks getFriendRemark for the current remark, and fills the
 * single-line input when the reply succeeds. The right button sends the trimmed input to
 * setFriendRemark, then shows a toast and refreshes the page on success, or shows the error
 * otherwise.
 */
package com.nd.commplatform.friend.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.friend.FriendActions;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * The remark of a friend (203): shows the one the user gave and saves a new one.
 */
public class FriendRemarkContent extends NdFrameInnerContent {

	/**
	 * Null when no params were found, in which case save does nothing.
	 */
	private String uin;
	private EditText remarkInput;

	public FriendRemarkContent(Context context) {
		super(context);
	}

	public static void open(String uin) {
		FrameManager.showPage(ContentCodes.CODE_203, FriendActions.userParams(uin));
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		remarkInput = new EditText(getContext());
		remarkInput.setSingleLine();
		layout.addView(remarkInput);
		return layout;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_friend_remark_content);
		mRightBtnEnable = true;
		mRightBtnTxt = getContext().getString(AppResourceIds.StringIds.saveButton);
		mRightAction = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		};
		mIsBottomBarEnable = false;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean force, int flags) {
		if (!force) {
			return;
		}
		ViewParams params = FrameManager.getParams(FriendActions.USER_PARAMS);
		uin = params == null ? null : (String) params.getParam("uin");
		// Params are removed right after reading so they do not reach the next page that looks
		// under USER_PARAMS.
		FrameManager.removeParams(FriendActions.USER_PARAMS);
		if (uin == null) {
			return;
		}
		NdCallbackListener<String> callback = new NdCallbackListener<String>() {
			@Override
			public void callback(int status, String remark) {
				notifyLoadStatus(false);
				// A failed or null reply leaves the input as it was, and no error is shown.
				if (status == 0 && remark != null) {
					remarkInput.setText(remark);
				}
			}
		};
		add(callback);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getFriendRemark(uin, getContext(), callback);
	}

	private void save() {
		if (uin == null) {
			return;
		}
		NdCallbackListener<Object> callback = new NdCallbackListener<Object>() {
			@Override
			public void callback(int status, Object data) {
				notifyLoadStatus(false);
				if (status == 0) {
					Toast.makeText(getContext(), AppResourceIds.StringIds.saveSuccess,
							Toast.LENGTH_SHORT).show();
					FrameManager.refreshPage(null);
				} else {
					NdErrorHandler.showError(getContext(), status);
				}
			}
		};
		add(callback);
		notifyLoadStatus(true);
		// The input is trimmed first, so a remark of only spaces is sent as empty text.
		PlatformFacade.getInstance().setFriendRemark(uin, remarkInput.getText().toString().trim(),
				getContext(), callback);
	}
}
