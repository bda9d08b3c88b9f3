/*
 * Sends the uins, comma-joined, with an app id under command 339, and reads back a comma-separated
 * uin list from the answer.
 */
package com.nd.commplatform.social.friend;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Which of the given users are friends that use the app (command 339): the uins of "UinList".
 */
public class FriendInfoQueryTask extends PlatformRequest<List<String>> {

	public int query(List<String> uins, String appId, Context context, NdCallbackListener<List<String>> callback) {
		param("UinList", uins == null ? "" : TextUtils.join(",", uins));
		param("AppId", appId);
		return send(ServerConfig.serverUrl, 339, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		ArrayList<String> list = new ArrayList<String>();
		String text = response.getString("UinList");
		// A missing "UinList" yields an empty list, never null. Empty pieces are dropped, so
		// "1001,,1002" gives two uins and "" gives none.
		if (text != null) {
			for (String uin : text.split(",")) {
				if (uin.length() > 0) {
					list.add(uin);
				}
			}
		}
		return list;
	}
}
