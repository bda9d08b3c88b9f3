package com.nd.commplatform.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Distribution channel of the app: manifest meta-data "nd_channel_id", "0" when absent.
 */
public class ChannelUtil {

	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get("nd_channel_id") != null) {
				return String.valueOf(meta.get("nd_channel_id"));
			}
		} catch (Exception e) {
			// no channel set
		}
		return "0";
	}
}
