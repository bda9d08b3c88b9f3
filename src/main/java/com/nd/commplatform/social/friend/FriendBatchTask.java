/*
 * Joins the target uins with commas and sends them with the content as command 338.
 */
package com.nd.commplatform.social.friend;

import java.util.List;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Sends one message to several friends (command 338).
 */
public class FriendBatchTask extends PlatformRequest<Object> {

	public int send(List<String> uins, String content, Context context, NdCallbackListener callback) {
		// A null list sends an empty "UinList"; ["1","2"] becomes "1,2".
		param("UinList", uins == null ? "" : TextUtils.join(",", uins));
		param("Content", content);
		return send(ServerConfig.serverUrl, 338, MODE_NONE, context, callback);
	}
}
