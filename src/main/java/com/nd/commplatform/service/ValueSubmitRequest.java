package com.nd.commplatform.service;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Stores a value of the user on the server (command 9).
 */
public class ValueSubmitRequest extends PlatformRequest<Object> {

	public int submit(String value, Context context, NdCallbackListener callback) {
		param("Value", value);
		return send(ServerConfig.serverUrl, 9, MODE_NONE, context, callback);
	}
}
