package com.nd.commplatform.friend.view;

import android.app.Activity;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdRequestAddFriendResult;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.friend.FriendActions;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;

/**
 * Sends friend requests and acts on a contact of the activity pages.
 */
public class FriendActionHelper {

	/**
	 * Asks the user with this uin to become a friend and tells how that went.
	 */
	public static void addFriend(String uin) {
		final Activity activity = FrameManager.getActivity();
		if (activity == null || uin == null) {
			return;
		}
		PlatformFacade.getInstance().addFriend(uin, null, activity,
				new NdCallbackListener<NdRequestAddFriendResult>() {
					@Override
					public void callback(int status, NdRequestAddFriendResult result) {
						if (status == 0) {
							Toast.makeText(activity, AppResourceIds.StringIds.friend_request_sent,
									Toast.LENGTH_SHORT).show();
						} else {
							NdErrorHandler.showError(activity, status);
						}
					}
				});
	}

	public static void requestFriend(String uin) {
		addFriend(uin);
	}

	/**
	 * A contact's detail is the uin of the user to show.
	 */
	public static void performAction(String detail) {
		FriendActions.lookup(detail);
	}
}
