package com.nd.commplatform.entry;

import android.content.Context;

/**
 * What the game hands to the platform at start: its context, app id and app key.
 * CommPlatform.initialize reads the fields directly.
 */
public class NdAppInfo {

	public Context ctx;
	public int appId;
	public String appKey;

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
