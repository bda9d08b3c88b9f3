/*
 * Sends an int flag under command 400 and passes the answer's "Message" string to the callback.
 */
package com.nd.commplatform.social.message;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * The app's message of the given kind (command 400): "Message".
 */
public class MessageRequest extends PlatformRequest<String> {

	public int request(int flag, Context context, NdCallbackListener callback) {
		// The flag is sent as decimal text, so 2 becomes "2"; parseResult reads only the one
		// field, so other answer fields are ignored.
		param("Flag", String.valueOf(flag));
		return send(ServerConfig.serverUrl, 400, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		return response.getString("Message");
	}
}
