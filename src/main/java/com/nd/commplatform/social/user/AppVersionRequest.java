/*
 * Sends the package name, IMEI and version code under command 19, then copies the answer's update
 * fields into an NdNewAppVersionInfo.
 */
package com.nd.commplatform.social.user;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Asks whether a newer version of the app exists (command 19). UpdateType 0 none, 1 optional,
 * 2 forced.
 */
public class AppVersionRequest extends PlatformRequest<NdNewAppVersionInfo> {

	public int request(String packageName, String imei, String versionCode, Context context,
			NdCallbackListener<NdNewAppVersionInfo> callback) {
		param("PackageName", packageName);
		param("IMEI", imei);
		param("VersionCode", versionCode);
		return send(ServerConfig.serverUrl, 19, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		NdNewAppVersionInfo info = new NdNewAppVersionInfo();
		// UpdateType goes through toInt; the text fields are copied as they come.
		info.setUpdateType(toInt(response.getString("UpdateType")));
		info.setNewVersion(response.getString("NewVersion"));
		info.setNewVersionUrl(response.getString("NewVersionUrl"));
		info.setAppName(response.getString("AppName"));
		info.setNotify(response.getString("Notify"));
		// A missing "SoftSize" is stored as -1, which keeps "no size given" apart from a size of
		// 0; "2048" would be stored as 2048.
		String size = response.getString("SoftSize");
		info.setSoftSize(size == null ? -1 : toInt(size));
		return info;
	}
}
