package com.nd.commplatform.platform.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.nd.commplatform.frame.FrameManager;

/**
 * Runs the action of an activity item: its detail is a web link, opened in the browser.
 */
public class PlatformActionHelper {

	public static void performAction(String detail) {
		Activity activity = FrameManager.getActivity();
		if (activity == null || detail == null
				|| !(detail.startsWith("http://") || detail.startsWith("https://"))) {
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(detail)));
		} catch (ActivityNotFoundException e) {
			// no browser on this device
		}
	}
}
