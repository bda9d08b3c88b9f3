package com.nd.commplatform.versionupdate;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

/**
 * Starts the download of a new app version in ND2VersionUpdateService.
 */
public class VersionUpdater {

	public static void startUpdate(String url, String appName, String version, int softSize, Context context) {
		File root = Environment.getExternalStorageDirectory();
		String dir = (root == null ? "/sdcard" : root.getPath()) + "/ndcommplatform/download";
		String file = dir + File.separator + (appName == null ? "app" : appName) + "_" + version + ".apk";
		// the same download keeps its notification; 0 and -1 mean "none" to the receiver
		int notifyId = url == null ? 1 : (url.hashCode() & 0x7ffffffe) + 1;
		Intent intent = new Intent(context, ND2VersionUpdateService.class);
		intent.putExtra("url", url);
		intent.putExtra("sdCardPath", file);
		intent.putExtra("name", appName);
		intent.putExtra("size", softSize);
		intent.putExtra("notifyId", notifyId);
		context.startService(intent);
	}
}
