/*
 * Sends one value under command 25 and passes the answer's "Data" string to the callback.
 */
package com.nd.commplatform.social.user;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Looks up user data by a value (command 25): "Data".
 */
public class UserDataQueryRequest extends PlatformRequest<String> {

	public int query(String value, Context context, NdCallbackListener callback) {
		// The value is sent as given, with no trimming or check.
		param("Value", value);
		return send(ServerConfig.serverUrl, 25, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		// Only "Data" is read; any other field of the answer is dropped.
		return response.getString("Data");
	}
}
