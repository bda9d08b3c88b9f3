/*
 * Handles the broadcast sent when the user taps the download notification, on the version-update
 * action only. It cancels the transfer and the notification named by the extras. When the extras
 * mark the download finished and carry a non-blank file path, it opens that file with the
 * package-archive type so the installer starts. Last, it removes the notification's entry from the
 * service's shared session map.
 */
package com.nd.commplatform.versionupdate;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.net.netengine.CNetHttpTransfer;

import java.io.File;

public class ND2VersionUpdateNotify extends BroadcastReceiver {
	
	private Context ctx = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context.getApplicationContext();
		if(intent.getAction().equals("android.intent.nd.sns.commplatform.versionupdate.notify")) {
			NotificationManager notificationManager
			= (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			int notifyId = 0;
			int sessionId = 0;
			boolean downfinishFlag = false;
			String appFilePath = null;
			try {
				// Each extra falls back to its default (0, false or null) when absent, so a bare
				// broadcast ends with notifyId 0.
				notifyId = intent.getIntExtra("nd2snsNotifyId", 0);
				sessionId = intent.getIntExtra("nd2snsSessionid", 0);
				downfinishFlag = intent.getBooleanExtra("nd2downfinishFlag", false);
				appFilePath = intent.getStringExtra("nd2appFilePath");
			} catch (Exception e) {
				
			}
			// A zero id means no notification to act on, so the whole broadcast is ignored.
			if(notifyId != 0) {
				CNetHttpTransfer.getInstance().netCancelTransfer(sessionId, null);
				notificationManager.cancel(notifyId);
				if(downfinishFlag && appFilePath != null 
						&& !appFilePath.trim().equals("".trim())) {
					Uri packageURI = Uri.fromFile(new File(appFilePath));
					Intent appflieIntent = new Intent(Intent.ACTION_VIEW);
					// The flag is needed because the activity is started from a receiver's
					// application context, which has no task of its own.
					appflieIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appflieIntent.setDataAndType(packageURI,
							"application/vnd.android.package-archive");
					ctx.startActivity(appflieIntent);
				}
				ND2VersionUpdateService.sessionMap.remove(notifyId);
				System.gc();
			}
		}
	}
}
