package com.nd.commplatform.friend;

import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * Friend actions the other pages start: showing a user, the friend list, a friend request.
 */
public class FriendActions {

	/**
	 * ViewParams id under which the user page gets its uin ("uin").
	 */
	public static final int USER_PARAMS = 3002;

	public static final FriendActions friendList = new FriendActions();

	/**
	 * Opens the user page of this uin.
	 */
	public static void lookup(String uin) {
		FrameManager.showPage(ContentCodes.CODE_3001, userParams(uin));
	}

	public static ViewParams userParams(String uin) {
		ViewParams params = new ViewParams(USER_PARAMS);
		params.putParam("uin", uin);
		return params;
	}

	/**
	 * Selects the friend tab.
	 */
	public void openFriendList() {
		FrameManager.switchView(NdFrameInnerContent.CATEGORY_FRIEND, ContentCodes.CODE_2, null);
	}

	/**
	 * The stranger list's name for the friend view's helper.
	 */
	public static class FriendActionHelper extends com.nd.commplatform.friend.view.FriendActionHelper {
	}
}
