package com.nd.commplatform.friend.view;

import android.content.Context;

/**
 * Opens a friend's user page from outside the platform pages.
 */
public class FriendProfile {

	public static void show(String uin, Context context) {
		FriendCard.show(uin, context);
	}
}
