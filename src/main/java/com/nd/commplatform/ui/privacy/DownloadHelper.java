package com.nd.commplatform.ui.privacy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * sendShare: hands the achievement's text to the apps that can share it.
 */
public class DownloadHelper {

	public static void share(String achievementId, int appId, String text, Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			// nothing can share on this device
		}
	}
}
