/*
 * Lets a caller send any command with any parameters and get the raw answer JSON back as a string.
 */
package com.nd.commplatform.social.message;

import java.util.HashMap;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Sends the given parameters under the given command; the answer body comes back as JSON text.
 */
public class ParamsRequest extends PlatformRequest<String> {

	public int send(Context context, int command, HashMap<String, String> params, NdCallbackListener listener) {
		// params must not be null, since its entrySet is read. HashMap gives no fixed order, so
		// the parameters are added in no particular order.
		for (java.util.Map.Entry<String, String> e : params.entrySet()) {
			param(e.getKey(), e.getValue());
		}
		return send(ServerConfig.serverUrl, command, MODE_NONE, context, listener);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		return response.getJson().toString();
	}
}
