/*
 * Requests the current user's info from the user server, updates shared session state from it and
 * delivers the UserName value to the listener. requestUserInfo stores the context and listener,
 * registers callbacks on a new MessageHandler and posts a header-only packet for commandCode. When
 * the engine reports completion for the matching transfer id, handleResponse checks the reply and
 * routes success to parseUserInfo. Empty or invalid replies give -3, connection or processing
 * errors give -2, and code 2 clears the login state.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

/**
 * 用户信息
 * 
 */
public class UserInfoRequest2 extends BaseRequest {

	private ResponseParser response;

	private final short commandCode = 0x07;

	private int requestId;

	private HashMap<Integer, BufferData> buffers = new HashMap<Integer, BufferData>();

	private MessageHandler handler;

	private void handleResponse(int mid) {
		// Read before cancelRequest, which removes the buffer for requestId.
		BufferData buffer = buffers.get(mid);
		cancelRequest();
		if (null == buffer.getByteBuffer() || 0 == buffer.getByteBuffer().length) {
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(buffer.getByteBuffer());

		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);

		} else {
			int code = response.getResultCode();
			switch (code) {
			case 0: {
				Logger.info(tag, "success request data!", context);

				parseUserInfo(code);

				break;
			}
			case 2: {
				Logger.error(tag, "this error code is " + code, context);
				SessionState.loggedIn = false;
				SessionState.sessionId = null;

				deliverResult(code, null);
				break;
			}
			default: {
				Logger.error(tag, "this error code is " + code, context);

				deliverResult(code, null);
			}
			}
		}
	}

	private void parseUserInfo(int code) {

		String hasPhoneNum = response.getValue("HasPhoneNum");
		// A missing or blank HasPhoneNum resets the flag to 0; any other value is parsed as an
		// integer, so "1" gives 1.
		if (null == hasPhoneNum || hasPhoneNum.trim().equals("".trim())) {
			SessionState.hasPhoneNum = 0;
		} else {
			SessionState.hasPhoneNum = Integer.valueOf(hasPhoneNum);
		}

		String nickName = response.getValue("UserName");

		String smsServerPhoneNum = response.getValue("SmsServerPhoneNum");
		// The SMS number is overwritten only when the reply has a nonblank value, so an earlier
		// stored number is otherwise kept.
		if (null != smsServerPhoneNum && !smsServerPhoneNum.trim().equals("".trim())) {
			SessionState.smsServerPhoneNum = smsServerPhoneNum;
		}

		// Delivers the UserName field after the session fields are updated; it is null if the
		// reply lacks it.
		deliverResult(code, nickName);
	}

	private void setupHandler() {
		handler = new MessageHandler();

		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int mid, int transferedBytes) {
				if (mid == requestId) {
					handleResponse(mid);
				}
			}

		});

		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int mid, int stateCode) {

				// A nonzero state code while connecting for this transfer is cancelled and
				// reported as -2.
				if (stateCode != 0) {
					if (mid == requestId) {
						cancelRequest();
						deliverResult(-2, null);
					}
				}
			}

		});

		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

			@Override
			public void onProcessError(int mid, int messageType, Exception ex) {
				if (mid == requestId && messageType != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}

		});
	}

	private byte[] buildRequest() {
		PacketBuilder builder = new PacketBuilder((byte) 0, commandCode, context);
		// No parameters are attached; the request is only the header.
		return builder.buildHeader();
	}

	private int sendRequest() {
		BufferData buffer = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.USER_SERVER_URL, buildRequest(), buffer, null,
				handler, context);
		buffers.put(requestId, buffer);
		return requestId;
	}

	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
			buffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the id of the posted transfer; the user name arrives later through the listener.
	 */
	public int requestUserInfo(Context context, NdCallbackListener listener) {
		this.context = context;
		this.listener = listener;
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
