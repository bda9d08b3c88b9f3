/*
 * Adds AppKey as the one parameter and sends command 27 to ServerConfig.serverUrl with MODE_NONE,
 * returning the int from send to the caller.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdNewAppCount;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Number of new apps on the platform (command 27).
 */
public class NewAppCountRequest extends PlatformRequest<NdNewAppCount> {

	public int requestNewAppCount(String appKey, Context context, NdCallbackListener<NdNewAppCount> callback) {
		param("AppKey", appKey);
		return send(ServerConfig.serverUrl, 27, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		return new NdNewAppCount();
	}
}
