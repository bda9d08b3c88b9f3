/*
 * Sends command 336 with a friend type and the page taken from an NdPagination. FriendPageRequest
 * parses the answer into an NdPageList of NdFriendUserInfo.
 */
package com.nd.commplatform.social.friend;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.network.request.FriendPageRequest;

/**
 * A page of the friends of one type (command 336).
 */
public class FriendTypeListTask extends FriendPageRequest {

	public int request(NdPagination page, String type, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		param("Type", type);
		// getPageIndex is sent as "PageNo", so the server receives whatever numbering the
		// pagination uses.
		param("PageNo", String.valueOf(page.getPageIndex()));
		param("PageSize", String.valueOf(page.getPageSize()));
		return send(ServerConfig.serverUrl, 336, MODE_NONE, context, callback);
	}
}
