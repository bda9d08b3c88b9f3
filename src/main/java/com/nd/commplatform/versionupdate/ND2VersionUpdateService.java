/*
 * Starts one download per start request. onStart reads the url, save path, name, size and
 * notification id, sets up the platform with the app id and key, and cancels any transfer already
 * recorded for that notification id. It then posts a message to a main-looper handler, which
 * creates a VersionUpdateDownloader and stores the returned session id in sessionMap under the
 * notification id. The downloader stops the service through finishStartingService when its
 * download ends or fails. The notify receiver removes map entries when its notification is tapped.
 */
package com.nd.commplatform.versionupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.net.netengine.CNetHttpTransfer;

import java.util.HashMap;

public class ND2VersionUpdateService extends Service {
	
	private Handler reqHandler;
	
	static final Object        mStartingServiceSync = new Object();
	
	/**
	 * Maps notification id to transfer session id. Entries are put on the main thread, read by
	 * cancelPreDown and removed by ND2VersionUpdateNotify.
	 */
	public static HashMap<Integer, Integer> sessionMap = new HashMap<Integer, Integer>();
	
	/**
	 * If the same notification id already has a non-zero session, cancels that transfer so the new
	 * request does not run beside it. The entry is overwritten later by the put in the request
	 * handler.
	 */
	private void cancelPreDown(Context ctx, int tmpNotifyId) {
		Log.d("cancelPreDown", String.valueOf(tmpNotifyId));
		if(sessionMap!= null) {
			if(!sessionMap.isEmpty()) {
				if(sessionMap.get(tmpNotifyId)!=null) {
					if (sessionMap.get(tmpNotifyId)!=0){
						CNetHttpTransfer.getInstance().netCancelTransfer(sessionMap.get(tmpNotifyId), null);
					}
				}
			}
		}
	}
	
	/**
	 * stopSelfResult stops the service only when startID is its most recent start id, so an older
	 * download ending does not stop a newer one. Any exception is swallowed.
	 */
	public static void finishStartingService(Service service, int startID){
		synchronized (mStartingServiceSync) {
			try {
				service.stopSelfResult(startID);
			} catch (Exception e) {
			}
	            
	    }
	}
	
	private void initReq(final String url, final String savePath, 
			final String appName, final int totalSize, final int notifyId, 
			final int startId,final Context context) {
		
		// A new handler is built for each request and captures that request's arguments. It runs
		// on the main looper, so the downloader and its progress handler are created there.
		reqHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				VersionUpdateDownloader versionUpdateDownloader 
					= new VersionUpdateDownloader();
				int session = versionUpdateDownloader.start(url, savePath, appName, totalSize, 
						notifyId, startId, ND2VersionUpdateService.this);
				sessionMap.put(notifyId, session);
			}
		};
	}
	
	private void runReq(final String url, final String savePath, 
			final String appName, final int totalSize, final int notifyId, 
			final int startId,final Context context) {
		
		initReq(url, savePath, appName, totalSize, notifyId,startId, context);
		
		// The message is bound to the handler just created, so it is delivered with this request's
		// arguments even if a later onStart replaces reqHandler first.
		Message msg = reqHandler.obtainMessage();
		reqHandler.sendMessage(msg);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			String url = intent.getStringExtra("url");
			String savPath = intent.getStringExtra("sdCardPath");
			String appName = intent.getStringExtra("name");
			// A missing size stays -1, which makes the downloader show progress without a total.
			int totalSize = intent.getIntExtra("size", -1);
			int notifyId = intent.getIntExtra("notifyId", -1);
			NdAppInfo appInfo = new NdAppInfo();
			appInfo.setCtx(ND2VersionUpdateService.this);
			appInfo.setAppId(PlatformFacade.getInstance().getAppId());
			appInfo.setAppKey(PlatformFacade.getInstance().getAppKey());
			NdCommplatform.getInstance().initial(0, appInfo);
			cancelPreDown(ND2VersionUpdateService.this, notifyId);
			runReq(url, savPath, appName, totalSize, notifyId,startId, ND2VersionUpdateService.this);
			
		} catch (Exception e) {
			// Any failure while reading the intent or starting the request stops the service for
			// every start id.
			stopSelf();
		}

	}
}
