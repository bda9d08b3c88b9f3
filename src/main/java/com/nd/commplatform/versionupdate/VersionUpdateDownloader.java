/*
 * Runs one HTTP download and mirrors it in a status-bar notification. start stores its arguments,
 * builds the RemoteViews, then the main-looper progress handler, then the transfer listeners, and
 * finally asks CNetHttpTransfer for the file, returning the session id. Listener callbacks for
 * that session become messages whose arg1 is 1 for progress, -1 for error or 2 for finished. The
 * handler uses them to update the views and notification, and on error or finish it stops the
 * service for this start id. The notification broadcasts to ND2VersionUpdateNotify with the notify
 * id, the session id and, once finished, the saved file path.
 */
package com.nd.commplatform.versionupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.nd.commplatform.res.AppResourceIds.Id;
import com.nd.commplatform.res.AppResourceIds.Layout;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.util.DeviceInfo2;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.Date;

public class VersionUpdateDownloader {
	
	/**
	 * A negative value means the size is unknown and selects progress text without a total.
	 */
	private int totalSize;
	
	/**
	 * Derived from the percentage in progress messages, not from a byte count reported by the
	 * transfer.
	 */
	private int downloadedSize;
	
	private String appName;
	
	private Context context;
	
	private Service service;

	private int startId;
	
	private Notification notification;
	
	private RemoteViews remoteViews;

	private Intent notifyIntent;
	
	private int notifyId;
	
	private NotificationManager notificationManager;
	
	private MessageHandler messageHandler;
	
	private Handler handler;
	
	/**
	 * Set by startDownload. Every listener ignores callbacks whose session id differs from this
	 * one.
	 */
	private int sessionId;
	
	private final String logTag = "ND2VersionUpdateAct";

	private final short marker = -2099;
	
	private String url = null;
	
	private String savePath = null;

	public VersionUpdateDownloader() {
		// A single Notification object is reused and re-posted for every update.
		notification = new Notification();
	}

	private void setupListeners() {
		messageHandler = new MessageHandler();

		messageHandler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					@Override
					public void onProcessComplete(int iSessionID, int iUserData) {
						if (iSessionID == sessionId) {
							// Posts the finished state at 100 percent, then releases the transfer
							// through onDownloadFinished.
							sendUiMessage(2, 100);
							onDownloadFinished(iSessionID);
						}
					}
				});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int iSessionID, int iUserData) {
				// A connect callback counts as a failure only when its user data is non-zero.
				if (iUserData != 0) {
					if (iSessionID == sessionId) {
						sendUiMessage(-1, 0);
					}
				}
			}
		});

		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

			@Override
			public void onProcessError(int iSessionID, int iErrorCode,
					Exception e) {
				if (iSessionID == sessionId) {
					// An error code of 0 is not treated as a failure.
					if (iErrorCode != 0) {
						sendUiMessage(-1, 0);
						
					}
				}
				
			}
		});
		messageHandler
				.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener() {
					@Override
					public void onProcessUpdate(int iSessionID, int iSize) {
						if (iSessionID == sessionId) {
							// iSize is forwarded as arg2, which the handler reads as a percentage.
							sendUiMessage(1, iSize);
						}
					}
				});
	}

	private void onDownloadFinished(int iSessionID) {
		cancelDownload();
	}

	private void  sendUiMessage(int arg1, int arg2) {
		// handler must already exist, which is why start creates it before the listeners and the
		// first request.
		Message msg = handler.obtainMessage();
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
		
	}
	
	private void updateProgressText(Context context) {
		final String message;
		// With the default size of -1, only the downloaded amount is shown.
		if (totalSize < 0) {
			message = String.format(context.getString(StringIds.download_progress),
					DeviceInfo2.formatSize(downloadedSize));
		} else {
			message = String.format(context.getString(StringIds.download_progress_with_total),
					DeviceInfo2.formatSize(downloadedSize) ,
					DeviceInfo2.formatSize(totalSize));
		}
		remoteViews.setViewVisibility(Id.progress_text, View.VISIBLE);
		remoteViews.setTextViewText(Id.progress_text, message);
	}

	private RemoteViews getRemoteViews(final Context context) {
		// Built once and cached, so later progress updates change the same views that the
		// notification shows.
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(),
					Layout.download_notification);
			remoteViews.setTextViewText(Id.title,
					context.getString(StringIds.downloading_title,
							appName == null ? "" : appName));
			remoteViews.setViewVisibility(Id.progress_text, View.GONE);
			remoteViews.setProgressBar(Id.progress_bar, 100, 0, false);
			final long now = System.currentTimeMillis();
			Date date = new Date(now);
			String timestamp;
			// Shows the time of day for a start today and a date otherwise. now is always today
			// here, so the time branch is the one normally taken.
			if (DateUtils.isToday(now)) {
				timestamp = DateFormat.getTimeFormat(context).format(date);
			} else {
				timestamp = DateFormat.getDateFormat(context).format(date);
			}
			remoteViews.setTextViewText(Id.time, timestamp);
		}
		return remoteViews;
	}

	private void prepareNotification() {
		// Built on the first progress message, after startDownload has set sessionId, so the
		// extras carry the real session. Using notifyId as the request code with
		// FLAG_UPDATE_CURRENT keeps one pending intent per notification and replaces its extras.
		if ( notifyIntent == null) {
			notifyIntent = new Intent(context, ND2VersionUpdateNotify.class);
			notifyIntent
					.setAction("android.intent.nd.sns.commplatform.versionupdate.notify");
			notifyIntent.putExtra("nd2snsNotifyId", notifyId);
			notifyIntent
					.putExtra("nd2snsSessionid", sessionId);
			notifyIntent.putExtra("nd2downfinishFlag", false);
			notifyIntent.putExtra("nd2startId", startId);
			notification.contentIntent =  PendingIntent.getBroadcast(
					context, notifyId,
					notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView = remoteViews;
			notification.icon = android.R.drawable.stat_sys_download;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
	}

	private int startDownload() {

		sessionId = CNetHttpTransfer.getInstance().netGetFile(url, savePath, false, null, messageHandler, context);
		// The 0 percent message makes the notification appear before any data arrives.
		sendUiMessage(1, 0);
		return sessionId;
	}

	private Handler createProgressHandler() {
		handler = new Handler(Looper.getMainLooper()) {
			// arg1: 1 = progress (arg2 in percent), -1 = error, 2 = finished
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.arg1 == 1){
					// The long cast keeps totalSize times percent from overflowing int for sizes
					// above about 21 MB. For example, 2,000,000 at 45 percent gives 900,000.
					downloadedSize = (int) ((long) totalSize * msg.arg2 / 100);
					updateProgressText(context);
					remoteViews.setProgressBar(Id.progress_bar, 100,
			    			msg.arg2, false);
					prepareNotification();

					// no open connection means the transfer is no longer running
					if (CNetHttpTransfer.getInstance().getHttpURLConnectionByMap(sessionId) == null) {
						notificationManager.cancel(notifyId);
					} else {
						notificationManager.notify(notifyId,
								notification);
					}
				} else if (msg.arg1 == -1) {
					notificationManager.cancel(notifyId);
					Log.d(logTag, "stop service");
					ND2VersionUpdateService.finishStartingService(service, startId);
				} else if (msg.arg1 == 2) {
					// The finished state swaps the title, fills the bar to 100 and hides the
					// progress text.
					remoteViews.setTextViewText(Id.title, context
							.getString(StringIds.download_finished_title,
									appName == null ? "" : appName));
					remoteViews.setProgressBar(Id.progress_bar, 100, 100,
							false);
					remoteViews.setViewVisibility(Id.progress_text,
							View.GONE);
					// This does nothing if the intent already exists. The extras below are then
					// overwritten so a tap reports the download finished and passes the saved file
					// path.
					prepareNotification();
					notifyIntent.putExtra("nd2snsNotifyId",
							notifyId);
					notifyIntent.putExtra("nd2snsSessionid",
							sessionId);
					notifyIntent.putExtra("nd2downfinishFlag", true);
					notifyIntent.putExtra("nd2startId", startId);
					notifyIntent
							.putExtra("nd2appFilePath", 
									CNetHttpTransfer.getInstance().getFilePath(sessionId));
					// The pending intent is fetched again so FLAG_UPDATE_CURRENT pushes the new
					// extras into it before the notification is re-posted.
					notification.contentIntent = PendingIntent
							.getBroadcast(context,
									notifyId, notifyIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					notification.icon = android.R.drawable.stat_sys_download_done;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(notifyId,
							notification);
					ND2VersionUpdateService.finishStartingService(service, startId);
				}
			}
		};

		return handler;
	}

	private void cancelDownload() {
		try{
				// Used after completion as well as for cancelling. Exceptions are printed and not
				// passed on.
				CNetHttpTransfer.getInstance().netCancelTransfer(sessionId,
						messageHandler);
			}
			catch(Exception e){
				e.printStackTrace();
			} 
	}

	public int start(String url, String savePath, String appName,
			int totalSize, int notifyId, int startId, Service service) {
		// A null url starts nothing and returns -1 as the session id.
		if(url == null){
			return -1;
		}else{
		this.url = url;
		this.savePath = savePath;
		this.appName = appName;
		this.totalSize = totalSize;
		context = service.getApplicationContext();
		this.notifyId = notifyId;
		this.startId = startId;
		Log.d(logTag + "'s serviceId", String.valueOf(startId));
		this.service = service;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any notification still shown under this id before new progress is posted.
		notificationManager.cancel(notifyId);
		// The order matters: the views must exist before the handler can update them, and the
		// handler must exist before any listener or startDownload sends a message.
		getRemoteViews(context);
		createProgressHandler();
		setupListeners();
		Log.d(logTag, "begins request data!");
		return startDownload();
		}
	}
}
