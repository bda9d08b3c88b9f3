/*
 * Sends a keyword with a page number and size under command 341. FriendPageRequest turns the
 * answer into the NdPageList that reaches the callback.
 */
package com.nd.commplatform.social.friend;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.network.request.FriendPageRequest;

/**
 * Searches the user's friends by uin or name (command 341).
 */
public class SearchFriendTask extends FriendPageRequest {

	public int search(String keyword, int pageNo, int pageSize, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		// The keyword goes as given, without trimming; pageNo and pageSize are sent as decimal
		// text.
		param("Keyword", keyword);
		param("PageNo", String.valueOf(pageNo));
		param("PageSize", String.valueOf(pageSize));
		return send(ServerConfig.serverUrl, 341, MODE_NONE, context, callback);
	}
}
