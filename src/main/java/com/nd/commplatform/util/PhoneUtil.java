package com.nd.commplatform.util;

import android.content.Context;

/**
 * The SIM's subscriber id.
 */
public class PhoneUtil {

	public static String getImsi(Context context) {
		return DeviceInfo.getImsi(context);
	}
}
