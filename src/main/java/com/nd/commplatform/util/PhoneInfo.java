package com.nd.commplatform.util;

import android.content.Context;

/**
 * Phone ids sent with the handshake.
 */
public class PhoneInfo {

	public static String getImsi(Context context) {
		return DeviceInfo.getImsi(context);
	}

	public static String getImei(Context context) {
		return DeviceInfo.getImei(context);
	}
}
