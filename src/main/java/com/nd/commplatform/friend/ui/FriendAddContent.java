package com.nd.commplatform.friend.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * A platform page known only by its name: it shows its title and goes back.
 */
public class FriendAddContent extends NdTitledContent {

	public FriendAddContent(Context context) {
		super(context, AppResourceIds.StringIds.title_friend_add_content);
	}
}
