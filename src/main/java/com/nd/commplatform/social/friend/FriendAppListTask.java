/*
 * Requests one page of a friend's apps by uin with command 337. The answer becomes an NdPageList
 * whose list size follows the "AppList" text and whose total comes from "TotalCount".
 */
package com.nd.commplatform.social.friend;

import java.util.ArrayList;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdFriendAppInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * The apps a friend uses (command 337): one entry per record of "AppList", and "TotalCount".
 */
public class FriendAppListTask extends PlatformRequest<NdPageList<NdFriendAppInfo>> {

	public int request(String uin, NdPagination page, Context context,
			NdCallbackListener<NdPageList<NdFriendAppInfo>> callback) {
		param("Uin", uin);
		// Page number and size come from the NdPagination and go as decimal text.
		param("PageNo", String.valueOf(page.getPageIndex()));
		param("PageSize", String.valueOf(page.getPageSize()));
		return send(ServerConfig.serverUrl, 337, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		ArrayList<NdFriendAppInfo> list = new ArrayList<NdFriendAppInfo>();
		String text = response.getString("AppList");
		// A missing or empty "AppList" leaves the list empty. Otherwise there is one entry per
		// ';'-separated piece, so "a;b;c" gives three, while "a;b;" gives two because split drops
		// trailing empty pieces.
		if (text != null && text.length() > 0) {
			for (int i = text.split(";").length; i > 0; i--) {
				list.add(new NdFriendAppInfo());
			}
		}
		NdPageList<NdFriendAppInfo> page = new NdPageList<NdFriendAppInfo>();
		page.setList(list);
		page.setTotalCount(toInt(response.getString("TotalCount")));
		return page;
	}
}
