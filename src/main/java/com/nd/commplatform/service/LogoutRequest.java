/*
 * Asks the server to end the session with command 3 and no parameters of its own. The request id
 * that send returns goes back to the caller.
 */
package com.nd.commplatform.service;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Ends the session on the server (command 3).
 */
public class LogoutRequest extends PlatformRequest<Object> {

	public int logout(Context context, NdCallbackListener callback) {
		return send(ServerConfig.serverUrl, 3, MODE_NONE, context, callback);
	}
}
