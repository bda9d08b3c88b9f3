/*
 * Logs in with a third-party account type and token. It uses the same post, complete and cancel
 * flow as the password login, but reads every reply field from the JSON body. On success
 * parseLoginResult itself delivers an NdThirdAccountTypeInfo. handleResponse delivers only the
 * failures, so each completed transfer gets one delivery. For owner accounts the uin is saved
 * after a PostLoginTask calls back.
 */
package com.nd.commplatform.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.friend2.PostLoginTask;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdAccountLoginRequest extends BaseRequest<NdThirdAccountTypeInfo> {

	/**
	 * Passed to PacketBuilder as the packet's request type.
	 */
	private short requestType = 33;
	private ResponseParser response;

	private int requestId;
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private MessageHandler messageHandler;

	/**
	 * Sent as-is in the AccountType parameter. It is also the fallback when the reply lacks
	 * AccountType.
	 */
	private String accountType;
	private String token;
	private boolean isOwner = false;// 是否本人

	public ThirdAccountLoginRequest() {
		super();
	}

	private void handleResponse(int requestId) {
		BufferData recvData = (BufferData) pendingData.get(requestId);
		// The buffer is read before cancelRequest removes its pendingData entry.
		cancelRequest();

		// A missing or empty body is reported as -3.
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

		int resultCode = response.getResultCode();
		switch (resultCode) {
		case 0:
			Logger.info(tag, "success request data!", context);
			resultCode = parseLoginResult();
			// A nonzero value here is either the body's ResultCode or 2001 from an unparseable
			// AccountType. parseLoginResult delivers nothing in those cases, so this is their only
			// delivery.
			if (resultCode != 0) {
				deliverResult(resultCode, null);
				break;
			}
			// The owner path returns without saving the uin; the PostLoginTask callback does that.
			if (isOwner) {
				uiHandler.sendEmptyMessage(0);
				return;
			}
			// Success was already delivered inside parseLoginResult, so nothing is delivered here.
			saveUinToCache();
			break;
		case 2:
			Logger.error(tag, "this error code is " + resultCode, context);
			// Code 2 drops the session's logged-in state and session id before reporting.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(resultCode, null);
			break;
		default:
			Logger.error(tag, "this error code is " + resultCode, context);
			deliverResult(resultCode, null);
			break;
		}

	}

	/**
	 * The no-argument Handler constructor binds to the creating thread's looper, so
	 * loadAccountDetails runs there.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadAccountDetails();
		}
	};

	/**
	 * Saves the uin when PostLoginTask calls back, whatever resCode it reports.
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
		boolean bNew = true;
		// bNew is true only when no uin was held before this reply is read.
		if (TextUtils.isEmpty(SessionState.uin)) {
			bNew = true;
		} else {
			bNew = false;
		}

		JSONObject json = response.getJson();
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
		// A blank or absent MaxUserCount leaves the previous maximum.
		String maxUserNum = json.optString("MaxUserCount", "");
		if (maxUserNum != null && !maxUserNum.trim().equals("")) {
			SessionState.maxUserCount = Integer.valueOf(maxUserNum);
		}

		SessionState.checkSum = json.optString("CheckSum", SessionState.checkSum);
		// Only "1" counts as bound; absent or any other value means not bound.
		String boundFlag = json.optString("HasBind91", "0"); // 默认没绑定
		SessionState.hasBoundAccount = boundFlag.trim().equals("1");
		// The default "0" makes an absent HasSetPassword false, unlike the password login where
		// absence means true.
		String hasSetPassword = json.optString("HasSetPassword", "0");
		SessionState.hasSetPassword = (hasSetPassword == null) ? true
				: (hasSetPassword.trim().equals("1"));

		// Logged-in state here depends on having a non-empty uin, not on the bound flag.
		SessionState.loggedIn = (SessionState.uin != null && SessionState.uin
				.length() > 0);
		if (SessionState.loggedIn) {
			saveLoginInfo();
		}

		// 判断是否本人
		String isOwnerString = json.optString("IsOwner", "");
		if (isOwnerString != null && isOwnerString.equals("1")) {
			isOwner = true;
		}
		
		// For example, a reply without AccountType after a request with "7" yields 7. A
		// non-numeric value returns 2001 before any delivery.
		String sAccountType = json.optString("AccountType", accountType);
		String sAccountName = json.optString("AccountName", "");
		int iAccountType;
		try {
			iAccountType = Integer.parseInt(sAccountType);
		} catch (NumberFormatException e) {
			return 2001;
		}

		// Success is reported here, with the reply's AccountType (or the requested one when
		// absent) and AccountName, before handleResponse checks isOwner.
		deliverResult(resCode, new NdThirdAccountTypeInfo(iAccountType, sAccountName, true));
		
		return 0;
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the type and token are sent.
		params.put("AccountType", accountType);
		params.put("Token", token);
		return params;
	}

	private void saveLoginInfo() {
		if (TextUtils.isEmpty(SessionState.password)) { // 即不记住密码
			LoginPreferences.setAutoLogin(context, false);
			LoginPreferences.setRememberPassword(context, false);
		}

		LoginPreferences.setAccountName(context, SessionState.userName);
		LoginPreferences.setPassword(context, SessionState.password);
		LoginPreferences.setDeviceId(context, DeviceInfo.getDeviceId(context));
		LoginPreferences.commit(context);
	}

	private void setupHandler() {
		messageHandler = new MessageHandler();
		messageHandler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					
					@Override
					public void onProcessComplete(int requestId, int resultCode) {
						if (requestId == ThirdAccountLoginRequest.this.requestId) {
							handleResponse(requestId);
						}
					}
				});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			
			@Override
			public void onBuildConnect(int requestId, int resultCode) {
				if (resultCode != 0
						&& requestId == ThirdAccountLoginRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			
			@Override
			public void onProcessError(int requestId, int resultCode,
					Exception ex) {
				if (requestId == ThirdAccountLoginRequest.this.requestId
						&& resultCode != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private byte[] buildRequest() {
		PacketBuilder builder = new PacketBuilder((byte) 0, requestType, context);
		return builder.buildWithParams(buildParams());
	}

	private int sendRequest() {
		BufferData buf = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.URL, buildRequest(), buf, null, messageHandler, context);
		pendingData.put(Integer.valueOf(requestId), buf);

		return requestId;
	}

	private void cancelRequest() {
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
	 * The inputs are stored before sendRequest builds the packet. The return value is the transfer
	 * id the listeners match on.
	 */
	public int request(String sAccountType, String sToken, Context context, NdCallbackListener<NdThirdAccountTypeInfo> listener) {
		this.accountType = sAccountType;
		this.token = sToken;
		this.context = context;
		this.listener = listener;

		setupHandler();
		Logger.info(tag, "begin request data!", context);

		return sendRequest();
	}

}
