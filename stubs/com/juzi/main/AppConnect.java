package com.juzi.main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Juzi offer-wall SDK: keeps the app id, channel and user id, and showOffers
 * logs them; no offers exist here.
 */
public class AppConnect {
	private static AppConnect instance;
	public static String appId;
	public static String channel;
	private String userId;

	public static synchronized AppConnect getInstance(Context context, String userId) {
		if (instance == null) {
			instance = new AppConnect();
		}
		instance.userId = userId;
		return instance;
	}

	public static void setAppid(String id, String channelName) {
		appId = id;
		channel = channelName;
	}

	public void showOffers(Activity activity) {
		Log.i("juzi", "offer wall shown for " + userId + " app " + appId + " channel " + channel);
	}
}
