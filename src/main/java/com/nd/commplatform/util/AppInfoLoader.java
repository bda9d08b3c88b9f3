package com.nd.commplatform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.commplatform.config.SessionState;

/**
 * Reads the app's package facts; the app's data folder becomes the SDK's data directory.
 */
public class AppInfoLoader {

	private static PackageInfo packageInfo;

	public static void load(Context context) throws PackageManager.NameNotFoundException {
		packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		SessionState.dataDirectory = context.getApplicationInfo().dataDir;
	}

	public static PackageInfo getPackageInfo() {
		return packageInfo;
	}
}
