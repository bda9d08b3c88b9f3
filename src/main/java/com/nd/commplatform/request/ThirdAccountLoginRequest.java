/*
 * Logs in through a third-party account, sending no parameters, and on success returns the account
 * type and name as an NdThirdAccountTypeInfo. execute registers listeners and posts a type-0
 * packet with command 34, and the reply buffer is tracked by request id in pendingBuffers.
 * handleResponse validates the reply. applyResult fills SessionState and preferences and delivers
 * the success result itself, so handleResponse delivers only failures. Owner accounts then run
 * PostLoginTask through resultHandler before the uin is saved; other accounts save it directly.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.LoginPreferences;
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

public class ThirdAccountLoginRequest extends
		BaseRequest<NdThirdAccountTypeInfo> {

	/**
	 * Engine id of the transfer in flight; listener events carrying any other id are ignored.
	 */
	private int requestId;
	private ResponseParser response;
	private MessageHandler messageHandler;

	/**
	 * Command number given to PacketBuilder for this login.
	 */
	private short command = 34;
	/**
	 * Reply buffers keyed by request id; added by sendRequest and removed by cancelRequest.
	 */
	private HashMap<Integer, BufferData> pendingBuffers = new HashMap<Integer, BufferData>();

	/**
	 * Set by applyResult when IsOwner is exactly "1"; only consulted if applyResult returns 0.
	 */
	private boolean isOwner = false;

	private void handleResponse(int requestId) {
		// Fetched before cancelRequest, which removes this entry from the map.
		BufferData pendingBuffer = pendingBuffers.get(requestId);
		cancelRequest();

		if (pendingBuffer.getByteBuffer() == null
				|| pendingBuffer.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(pendingBuffer.getByteBuffer());

		if (!response.isValid()) {
			Logger.warn(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}
		int code = response.getResultCode();
		switch (code) {
		case 0:

			Logger.info(tag, "success request data!", context);
			code = applyResult();
			// On success applyResult has already delivered the account info, so only a nonzero
			// code is delivered here. Either way the listener gets exactly one result.
			if (code != 0) {
				deliverResult(code, null);
			} else {
				// Owners run the post-login task on the handler's thread first
				if (isOwner) {
					resultHandler.sendEmptyMessage(0);
				} else {
					persistUin();
				}
			}
			// Returning skips the shared deliverResult below, which would otherwise report the
			// success a second time with null data.
			return;

		case 2:
			// Session is no longer valid
			Logger.warn(tag, "this error code is " + code, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			break;

		default:
			Logger.warn(tag, "this error code is " + code, context);
		}

		// Reached by code 2 and by every other nonzero envelope code, always with null data.
		deliverResult(code, null);
	}

	/**
	 * Tied to the looper of the constructing thread by the no-argument constructor; any message
	 * starts the post-login task.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			runPostLogin();
		}

	};

	/**
	 * Runs PostLoginTask with true and saves the uin once the task calls back, regardless of its
	 * code.
	 */
	private void runPostLogin() {
		NdCallbackListener listener = new NdCallbackListener() {
			@Override
			public void callback(int code, Object data) {
				persistUin();
			}
		};
		PostLoginTask task = new PostLoginTask();
		task.execute(true, context, listener);
	}

	/**
	 * An absent ResultCode counts as 0 and a non-numeric one as 2001. Only on 0 are the session
	 * fields filled and the NdThirdAccountTypeInfo delivered, and 0 is then returned so that
	 * handleResponse does not deliver again.
	 */
	private int applyResult() {
		int code = 0;
		String getCode = response.getString("ResultCode");
		if (getCode != null) {
			try {
				code = Integer.parseInt(getCode);
			} catch (Exception e) {
				// Unparsable result code
				code = 2001;
			}
		}

		if (code == 0) {
			SessionState.uin = response.getString("Uin");
			SessionState.userName = response.getString("UserName");
			SessionState.nickName = response.getString("NickName");
			SessionState.payUserName = response.getString("PayUserName");
			SessionState.lastUploadContactTime = response.getString("LastUploadContactTime");
			SessionState.autoLoginSign = response.getString("AutoLoginSign");

			String maxCount = response.getString("MaxUserCount");
			if (maxCount != null && !maxCount.trim().equals("".trim())) {
				SessionState.maxUserCount = Integer.valueOf(maxCount);
			}
			SessionState.checkSum = response.getString("CheckSum");

			String bind91 = response.getString("HasBind91");
			if (bind91 == null) {
				bind91 = "0";
			}
			// A missing HasBind91 becomes "0", so hasBoundAccount is false; only "1" after
			// trimming sets it.
			SessionState.hasBoundAccount = bind91.trim().equals("1");

			String hasSetPassword = response.getString("HasSetPassword");
			// A missing HasSetPassword is treated as set.
			SessionState.hasSetPassword = hasSetPassword == null ? true : hasSetPassword.trim().equals("1");

			SessionState.loggedIn = true;
			// Saved before AccountType is checked, so a later 2001 still leaves loggedIn true and
			// the preferences written.
			saveSession();
			
			String owner = response.getString("IsOwner");
			if (owner != null && owner.equals("1")) {
				isOwner = true;
			}
			String accountType = response.getString("AccountType");
			String accountName = response.getString("AccountName");
			int iAccountType;
			// Integer.parseInt throws NumberFormatException for null as well, so a missing or
			// non-numeric AccountType returns 2001. handleResponse then delivers 2001 and skips
			// post-login even if isOwner was set.
			try {
				iAccountType = Integer.parseInt(accountType);
			} catch (NumberFormatException e) {
				return 2001;
			}
			deliverResult(code, new NdThirdAccountTypeInfo(iAccountType, accountName, true));
			code = 0;
		}

		return code;
	}

	/**
	 * Returns an empty map, so the packet carries no key-value parameters.
	 */
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);

		HashMap<String, String> params = new HashMap<String, String>();

		return params;
	}

	/**
	 * Writes both login flags as false, then the user name, auto-login sign and device id, and
	 * commits once.
	 */
	private void saveSession() {
		LoginPreferences.setLoggedIn(context, false);
		LoginPreferences.setAutoLogin(context, false);

		LoginPreferences.setUserName(context, SessionState.userName);

		LoginPreferences.setAutoLoginSign(context, SessionState.autoLoginSign);
		
		LoginPreferences.setDeviceId(context, DeviceInfo.getDeviceId(context));

		LoginPreferences.commit(context);
	}

	/**
	 * A nonzero result from connecting or processing for this request cancels it and reports -2; a
	 * completion goes to handleResponse.
	 */
	private void setupHandler() {
		messageHandler = new MessageHandler();
		messageHandler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					@Override
					public void onProcessComplete(int id, int result) {
						if (id == requestId) {
							handleResponse(id);
						}
					}
				});

		messageHandler
				.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
					@Override
					public void onBuildConnect(int id, int result) {
						if ((result != 0)
								&& id == requestId) {
							cancelRequest();
							deliverResult(-2, null);
						}
					}
				});

		messageHandler
				.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
					@Override
					public void onProcessError(int id, int result, Exception e) {
						if (id == requestId) {
							if (result != 0) {
								cancelRequest();
								deliverResult(-2, null);
							}
						}
					}
				});
	}

	/**
	 * Packet type byte 0 with command 34.
	 */
	private byte[] buildRequestBody() {
		PacketBuilder builder = new PacketBuilder((byte) 0,
				command, context);
		return builder.buildWithParams(buildParams());
	}

	/**
	 * Keeps the BufferData given to the engine under the returned id so handleResponse can read
	 * the reply from it.
	 */
	private int sendRequest() {
		BufferData netData = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.serverUrl, buildRequestBody(), netData, null,
				messageHandler, context);

		pendingBuffers.put(requestId, netData);
		return requestId;
	}

	/**
	 * Any exception from cancelling is printed and swallowed, leaving the map entry in place.
	 */
	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId,
					messageHandler);
			pendingBuffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when the session uin is null or empty.
	 */
	private void persistUin() {
		if (!TextUtils.isEmpty(SessionState.uin)) {
			AccountManager.getInstance().saveUin(context, SessionState.uin);
		}
	}

	/**
	 * Returns the engine's request id straight away; the result arrives later through listener.
	 */
	public int execute(Context context,
			NdCallbackListener<NdThirdAccountTypeInfo> listener) {
		this.context = context;
		this.listener = listener;

		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}

}
