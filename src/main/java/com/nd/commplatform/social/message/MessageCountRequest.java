/*
 * Sends command 403 with no parameters and returns a two-element int array built from two answer
 * fields.
 */
package com.nd.commplatform.social.message;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Counts of the new messages (command 403): {user messages, system messages}.
 */
public class MessageCountRequest extends PlatformRequest<int[]> {

	public int request(Context context, NdCallbackListener<int[]> callback) {
		return send(ServerConfig.serverUrl, 403, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		// Order matters to callers: index 0 is "NewMsgCount" and index 1 is "NewSysMsgCount", each
		// converted with toInt.
		return new int[] { toInt(response.getString("NewMsgCount")), toInt(response.getString("NewSysMsgCount")) };
	}
}
