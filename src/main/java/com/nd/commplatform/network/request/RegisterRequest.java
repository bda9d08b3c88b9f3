/*
 * register stores the login choices and sends user name, password and nickname. parseResult then
 * fills SessionState from the answer and saves the login.
 */
package com.nd.commplatform.network.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.LoginPreferences;

/**
 * Registers a new platform account (command 29, encrypted). The server logs the new account in;
 * its login is then saved like a password login's.
 */
public class RegisterRequest extends PlatformRequest<Object> {

	/**
	 * These fields are kept only so parseResult, which runs after the answer arrives, can save the
	 * login as the user chose.
	 */
	private String password;
	private boolean autoLogin;
	private boolean savePassword;
	private Context context;

	public int register(String userName, String password, String nickName, boolean autoLogin, boolean savePassword,
			Context context, NdCallbackListener callback) {
		this.password = password;
		this.autoLogin = autoLogin;
		this.savePassword = savePassword;
		this.context = context;
		param("UserName", userName);
		param("Password", password);
		param("NickName", nickName);
		return send(ServerConfig.serverUrl, 29, MODE_EXTENDED, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		// Uin, user name, nickname and checksum are taken from the answer rather than from the
		// input, so the saved user name is the server's.
		SessionState.uin = response.getString("Uin");
		SessionState.userName = response.getString("UserName");
		SessionState.nickName = response.getString("NickName");
		SessionState.checkSum = response.getString("CheckSum");
		SessionState.infoLoaded = true;
		SessionState.loggedIn = true;
		LoginPreferences.saveUser(context, SessionState.userName);
		// The password is stored only when savePassword is true; otherwise null is stored.
		LoginPreferences.setPassword(context, savePassword ? password : null);
		LoginPreferences.saveRememberPassword(context, savePassword);
		LoginPreferences.setAutoLogin(context, autoLogin);
		LoginPreferences.saveDeviceId(context, DeviceInfo.getDeviceId(context));
		// The uin is read from SessionState, which was set from the answer a few lines above.
		AccountManager.getInstance().saveUin(context, SessionState.uin);
		return null;
	}
}
