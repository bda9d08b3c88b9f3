/*
 * Sends command 15 with no parameters and hands the callback the whole answer body as one string.
 */
package com.nd.commplatform.service;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * The logged-in user's data as text (command 15): the body as JSON text.
 */
public class UserInfoDataRequest extends PlatformRequest<String> {

	public int request(Context context, NdCallbackListener<String> callback) {
		return send(ServerConfig.serverUrl, 15, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		// toString of the parsed JSON gives every field at once, so callers parse the text
		// themselves.
		return response.getJson().toString();
	}
}
