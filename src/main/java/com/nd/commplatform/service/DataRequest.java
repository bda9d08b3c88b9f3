package com.nd.commplatform.service;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Reads a value the server keeps for the app under a flag (command 8): "Data".
 */
public class DataRequest extends PlatformRequest<String> {

	public int request(String flag, Context context, NdCallbackListener<String> callback) {
		param("Flag", flag);
		return send(ServerConfig.serverUrl, 8, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		return response.getString("Data");
	}
}
