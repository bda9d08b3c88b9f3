package com.nd.commplatform.network.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.ResponseParser;

/**
 * Sets or changes the pay password (command 102, encrypted); the old one is null when none is set.
 */
public class PayPasswordRequest extends PlatformRequest<Object> {

	public int request(String oldPassword, String newPassword, Context context, NdCallbackListener callback) {
		param("OldPayPassword", oldPassword);
		param("NewPayPassword", newPassword);
		return send(ServerConfig.paymentUrl, 102, MODE_EXTENDED, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		SessionState.hasPassword = true;
		return null;
	}
}
