package com.nd.commplatform.ui.privacy;

import android.content.Context;

import com.nd.commplatform.friend.view.FriendCard;

/**
 * openUserCard: the user page of a uin.
 */
public class UserCard {

	public static void show(Context context, String uin) {
		FriendCard.show(uin, context);
	}
}
