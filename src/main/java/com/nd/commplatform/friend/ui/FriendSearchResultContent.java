package com.nd.commplatform.friend.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * A platform page known only by its name: it shows its title and goes back.
 */
public class FriendSearchResultContent extends NdTitledContent {

	public FriendSearchResultContent(Context context) {
		super(context, AppResourceIds.StringIds.title_friend_search_result_content);
	}
}
