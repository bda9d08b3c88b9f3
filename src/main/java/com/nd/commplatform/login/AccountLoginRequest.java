/*
 * Sends one login packet carrying an account type, name and password to ServerConfig.URL. When the
 * transfer completes, it parses the reply into the static SessionState fields, saves login details
 * through LoginPreferences and reports one result code through deliverResult. request stores the
 * inputs, registers MessageHandler listeners and then posts. The listeners act only for the
 * current requestId and either route to handleResponse or report -2 on a connection or processing
 * error. The reply buffer waits in pendingData from send to completion. For owner accounts the uin
 * is saved only after a PostLoginTask, started through a Handler, calls back.
 */
package com.nd.commplatform.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.commplatform.util.ChannelUtil;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.friend2.PostLoginTask;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountLoginRequest extends BaseRequest {

	/**
	 * Passed to PacketBuilder as the packet's request type.
	 */
	private short requestType = 21;
	private ResponseParser response;

	private int requestId;
	/**
	 * Maps each transfer id to the buffer netPostGetData fills; handleResponse reads an entry and
	 * cancelRequest removes it.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private MessageHandler messageHandler;

	private int accountType;
	private String accountName;
	private String password;
	/**
	 * When true, a failure found after a valid reply clears LoginPreferences. This covers a
	 * nonzero body ResultCode or any header code other than 0 and 2.
	 */
	private boolean clearCacheOnError;
	/**
	 * Set only by parseLoginResult when IsOwner is "1" and never reset, so it stays true for later
	 * replies on the same instance.
	 */
	private boolean isOwner = false;// 是否本人

	public AccountLoginRequest() {
		super();
	}

	private void handleResponse(int requestId) {
		BufferData recvData = (BufferData) pendingData.get(requestId);
		// cancelRequest removes the pendingData entry, so the buffer has to be fetched before this
		// call.
		cancelRequest();

		// A missing or empty body is reported as -3, the same code as an unparseable reply.
		if (recvData.getByteBuffer() == null
				|| recvData.getByteBuffer().length == 0) {
			// 网络没获取到数据
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(recvData.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}

		// A header code of 0 can still end in failure. For example, a body ResultCode of "1005"
		// makes parseLoginResult return 1005, which is delivered below, and the cache is cleared
		// when clearCacheOnError is set.
		int resultCode = response.getResultCode();
		switch (resultCode) {
		case 0:
			Logger.info(tag, "success request data!", context);
			resultCode = parseLoginResult();
			if (resultCode != 0) {
				// 登录失败时按需清除缓存
				if (clearCacheOnError) {
					LoginPreferences.clear(context);
				}
				break;
			}

			// The owner path defers saveUinToCache until PostLoginTask calls back. deliverResult
			// below still runs at once with 0.
			if (isOwner) {
				uiHandler.sendEmptyMessage(0);
				break;
			}
			saveUinToCache();
			break;
		// Code 2 drops the session's logged-in state and session id but leaves cached login data
		// alone.
		case 2:
			Logger.error(tag, "this error code is " + resultCode, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			break;
		default:
			// 登录失败时按需清除缓存
			Logger.error(tag, "this error code is " + resultCode, context);
			if (clearCacheOnError) {
				LoginPreferences.clear(context);
			}
			break;
		}

		// This is the single delivery point for every path past validation. resultCode is the
		// header code, or parseLoginResult's value when the header code was 0.
		deliverResult(resultCode, null);
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * instance, so loadAccountDetails runs on that thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadAccountDetails();
		}
	};

	/**
	 * Runs PostLoginTask with true and saves the uin when its callback fires, whatever resCode it
	 * reports.
	 */
	private void loadAccountDetails() {
		NdCallbackListener postLoginListener = new NdCallbackListener() {
			public void callback(int resCode, Object arg1) {
				saveUinToCache();
			};
		};

		PostLoginTask pLoginTask = new PostLoginTask();
		pLoginTask.execute(true, context, postLoginListener);
	}

	/**
	 * Reads the body's ResultCode. Absent means 0, a non-numeric value such as "abc" becomes 2001,
	 * and any nonzero code returns before SessionState is touched.
	 */
	private int parseLoginResult() {
		// 登录失败不处理信息返回
		String resultCode = response.getString("ResultCode");
		int resCode = 0;
		if (resultCode != null) {
			try {
				resCode = Integer.parseInt(resultCode);
			} catch (Exception e) {
				resCode = 2001;
			}
		}
		if (resCode != 0) {
			return resCode;
		}

		// 登录成功
		boolean bNew = TextUtils.isEmpty(SessionState.uin);

		JSONObject json = response.getJson();
		// Each optString falls back to the current value, so keys absent from the reply keep the
		// previous session data.
		SessionState.uin = json.optString("Uin", SessionState.uin);
		SessionState.userName = json.optString("UserName", SessionState.userName);
		SessionState.nickName = json.optString("NickName", SessionState.nickName);
		SessionState.payUserName = json.optString("PayUserName", SessionState.payUserName);
		SessionState.phoneNum = json.optString("PhoneNum", SessionState.phoneNum);
		SessionState.lastUploadContactTime = json
				.optString("LastUploadContactTime", SessionState.lastUploadContactTime);
		if (bNew) {
			SessionState.password = "";// 新用户置空保护
		}
		String maxUserNum = response.getString("MaxUserCount");
		if (maxUserNum != null && !maxUserNum.trim().equals("")) {
			SessionState.maxUserCount = Integer.valueOf(maxUserNum);
		}

		SessionState.checkSum = response.getString("CheckSum");
		String hasSetPassword = response.getString("HasSetPassword");
		// An absent HasSetPassword counts as true. A present value is true only when it trims to
		// "1".
		SessionState.hasSetPassword = (hasSetPassword == null) ? true
				: (hasSetPassword.trim().equals("1"));

		// "1" sets true and "0" sets false. Any other non-blank value leaves the previous flag,
		// and a blank or absent value sets false.
		String boundFlag = response.getString("HasBind91");
		if (boundFlag != null && !boundFlag.trim().equals("")) {
			if (boundFlag.equals("1"))
				SessionState.hasBoundAccount = true;
			else if (boundFlag.equals("0"))
				SessionState.hasBoundAccount = false;

		} else {
			SessionState.hasBoundAccount = false;
		}

		// Logged-in state follows the bound flag, and login details are persisted only when it is
		// true.
		SessionState.loggedIn = SessionState.hasBoundAccount;
		if (SessionState.loggedIn)
			saveLoginInfo();

		// 判断是否本人
		String isOwnerString = response.getString("IsOwner");
		if (isOwnerString != null && isOwnerString.equals("1")) {
			isOwner = true;
		}

		return 0;
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AccountType", String.valueOf(accountType));
		params.put("AccountName", accountName);
		params.put("ChannelId",
				ChannelUtil.getChannelId(context));

		String oldpwd = LoginPreferences.getSavedPassword(context);
		// AutoLogin is "1" only when the given password equals the saved one. AccountPass is sent
		// in both cases.
		if (oldpwd != null && oldpwd.equals(password)) {
			// 自动登录
			params.put("AccountPass", password);
			params.put("AutoLogin", "1");
		} else {
			params.put("AccountPass", password);
			params.put("AutoLogin", "0");
		}
		return params;
	}

	private void saveLoginInfo() {
		// An empty session password turns off auto-login and remember-password before the name,
		// password and device id are stored. commit then writes them out.
		if (TextUtils.isEmpty(SessionState.password)) { // 即不记住密码
			LoginPreferences.setAutoLogin(context, false);
			LoginPreferences.setRememberPassword(context, false);
		}

		LoginPreferences.setAccountName(context, SessionState.userName);
		LoginPreferences.setPassword(context, SessionState.password);
		LoginPreferences.setDeviceId(context, DeviceInfo.getDeviceId(context));
		LoginPreferences.commit(context);
	}

	/**
	 * Each of the three listeners ignores other request ids. Build-connect and processing failures
	 * with a nonzero code cancel the transfer and report -2.
	 */
	private void setupHandler() {
		messageHandler = new MessageHandler();
		messageHandler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					
					@Override
					public void onProcessComplete(int requestId, int resultCode) {
						if (requestId == AccountLoginRequest.this.requestId) {
							handleResponse(requestId);
						}
					}
				});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			
			@Override
			public void onBuildConnect(int requestId, int resultCode) {
				if (resultCode != 0
						&& requestId == AccountLoginRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			
			@Override
			public void onProcessError(int requestId, int resultCode,
					Exception ex) {
				if (requestId == AccountLoginRequest.this.requestId
						&& resultCode != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private byte[] buildRequest() {
		PacketBuilder builder = new PacketBuilder(
				(byte) 2, requestType, context);
		return builder.buildWithParams(buildParams());
	}

	private int sendRequest() {
		BufferData buf = new BufferData();
		// The id returned here is what every listener compares against, and it is also returned to
		// the caller.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.URL,
				buildRequest(), buf, null, messageHandler, context);
		pendingData.put(Integer.valueOf(requestId), buf);

		return requestId;
	}

	private void cancelRequest() {
		// Exceptions are printed and swallowed so that result delivery still follows.
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveUinToCache() {
		if (!TextUtils.isEmpty(SessionState.uin)) {
			AccountManager.getInstance().saveUin(context, SessionState.uin);
		}
	}

	/**
	 * Fields are set first because buildParams reads them while sendRequest builds the packet.
	 */
	public int request(int accountType, String accountName, String password,
			boolean clearCacheOnError, Context context,
			NdCallbackListener listener) {
		this.accountType = accountType;
		this.accountName = accountName;
		this.password = password;
		this.clearCacheOnError = clearCacheOnError;
		this.context = context;
		this.listener = listener;

		setupHandler();
		Logger.info(tag, "begin request data!", context);

		return sendRequest();
	}

}
