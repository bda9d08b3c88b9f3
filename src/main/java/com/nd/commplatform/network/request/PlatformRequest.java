/*
 * Collects parameters with param until the request is sent; BaseRequest2 then pulls them in
 * through fillParams. Subclasses send with send and read numbers with toInt.
 */
package com.nd.commplatform.network.request;

import java.util.HashMap;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request2.BaseRequest2;

/**
 * A request built on the BaseRequest2 template whose parameters are collected before it is sent.
 */
public class PlatformRequest<T> extends BaseRequest2<T> {

	/**
	 * A later param call with the same key overwrites the earlier value.
	 */
	private final HashMap<String, String> params = new HashMap<String, String>();

	protected void param(String key, String value) {
		params.put(key, value);
	}

	@Override
	protected void fillParams(HashMap<String, String> map) {
		map.putAll(params);
	}

	protected int send(String url, int command, byte mode, Context context, NdCallbackListener listener) {
		// The command is narrowed to a short, so only values that fit in a short keep their value.
		return startRequest(url, (short) command, mode, context, listener);
	}

	/**
	 * null, blank or non-numeric text gives 0, and surrounding spaces are trimmed, so " 42 " gives
	 * 42.
	 */
	protected static int toInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
