/*
 * Sends a uin and three permission values under command 22, then builds an NdPermission from the
 * two permissions the answer carries.
 */
package com.nd.commplatform.social.user;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NDCanPayPassword;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdPermission;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * Reads a user's permissions and sets the given ones (command 22); a null value leaves that
 * permission as it is, "-1" asks for it.
 */
public class PermissionRequest extends PlatformRequest<NdPermission> {

	public int request(String uin, String canAddFriend, String canPayPassword, String other, Context context,
			NdCallbackListener callback) {
		param("Uin", uin);
		// The permission values are strings, so callers pass numbers as text.
		param("CanAddFriend", canAddFriend);
		param("CanPayPassword", canPayPassword);
		param("Other", other);
		return send(ServerConfig.serverUrl, 22, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		// Only "CanAddFriend" and "CanPayPassword" are read, each through toInt. The add-friend
		// value is wrapped in an NdAddFriendPermission and the pay-password value in an
		// NDCanPayPassword before both are set on the result.
		NdPermission permission = new NdPermission();
		NdAddFriendPermission add = new NdAddFriendPermission();
		add.setCanAddFriend(toInt(response.getString("CanAddFriend")));
		permission.setAddFriendPermission(add);
		permission.setCanPayPassword(new NDCanPayPassword(toInt(response.getString("CanPayPassword"))));
		return permission;
	}
}
