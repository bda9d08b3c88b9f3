/*
 * Copies eight profile fields of an NdUserInfo into the parameters of command 23 and sends them.
 */
package com.nd.commplatform.social.user;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Saves the user's profile (command 23).
 */
public class UpdateUserInfoRequest extends PlatformRequest<Object> {

	public int request(NdUserInfo info, Context context, NdCallbackListener callback) {
		// A null info still sends command 23, only without any profile parameters.
		if (info != null) {
			param("NickName", info.getNickName());
			param("TrueName", info.getTrueName());
			// Birth year, month and day go as the getters return them, each as a separate
			// parameter.
			param("BornYear", info.getBornYear());
			param("BornMonth", info.getBornMonth());
			param("BornDay", info.getBornDay());
			param("Province", info.getProvince());
			param("City", info.getCity());
			param("Emotion", info.getEmotion());
		}
		return send(ServerConfig.serverUrl, 23, MODE_NONE, context, callback);
	}
}
