package com.nd.commplatform.friend.view;

import android.content.Context;

import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.friend.FriendActions;

/**
 * Opens the user page of a uin from outside the platform pages.
 */
public class FriendCard {

	public static void show(String uin, Context context) {
		FrameManager.openControlCenter(context, -1, ContentCodes.CODE_3001,
				FriendActions.userParams(uin));
	}
}
