/*
 * Sends command 340 with a relation and a page. Parsing the answer into an NdPageList of
 * NdFriendUserInfo is left to FriendPageRequest.
 */
package com.nd.commplatform.social.friend;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.network.request.FriendPageRequest;

/**
 * A page of the friends with the given relation, all friends for "" (command 340).
 */
public class FriendPageTask extends FriendPageRequest {

	public int request(String relation, int pageNo, int pageSize, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		param("Relation", relation);
		// Unlike the NdPagination-based tasks, page number and size arrive as plain ints and are
		// sent as decimal text.
		param("PageNo", String.valueOf(pageNo));
		param("PageSize", String.valueOf(pageSize));
		return send(ServerConfig.serverUrl, 340, MODE_NONE, context, callback);
	}
}
