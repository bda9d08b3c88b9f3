package com.nd.commplatform.util;

import android.content.Context;

import com.nd.commplatform.config.ServerConfig;

/**
 * Prepares what the SDK needs from the app: the server addresses from its setting and the
 * device facts.
 */
public class SdkEnvironment {

	public static void init(Context context) {
		if (context == null) {
			return;
		}
		ServerConfig.init(context);
		DeviceInfo.getDeviceId(context);
	}
}
