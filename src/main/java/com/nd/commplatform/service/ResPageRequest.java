/*
 * Builds command 16 from an index and a mark, sends it in MODE_NONE to the configured server
 * address and hands a ResPageInfo to the callback.
 */
package com.nd.commplatform.service;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.ResPageInfo;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * A resource page of the app (command 16).
 */
public class ResPageRequest extends PlatformRequest<ResPageInfo> {

	public int request(int index, String mark, Context context, NdCallbackListener<ResPageInfo> callback) {
		// The index travels as decimal text, so 3 becomes "3"; the mark is passed as it is.
		param("Index", String.valueOf(index));
		param("Mark", mark);
		return send(ServerConfig.serverUrl, 16, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		return new ResPageInfo();
	}
}
