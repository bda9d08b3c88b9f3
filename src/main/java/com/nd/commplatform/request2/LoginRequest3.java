/*
 * Posts a user name and password as a login packet to ServerConfig.loginUrl and reports one result
 * code to the listener through deliverResult, always with null data. login stores the credentials,
 * context and listener, builds the MessageHandler, then sends. The handler's callbacks act only
 * for the current requestId. Result code 2 resets the shared session state. Connection or
 * processing failures report -2, and empty or invalid bodies report -3.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class LoginRequest3 extends BaseRequest<Object> {
	private String userName;

	private String password;

	private ResponseParser response;

	private MessageHandler handler;

	private int requestId;

	private HashMap<Integer, BufferData> responses = new HashMap<Integer, BufferData>();

	private void handleResponse(final int requestId) {
		final BufferData respData = this.responses.get(requestId);

		// The buffer is fetched before cancelRequest, because that call removes this id's entry.
		cancelRequest();
		if (respData.getByteBuffer() == null || respData.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}
		response = new ResponseParser(respData.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
		} else {
			final int errorCd = response.getResultCode();
			switch (errorCd) {
			case 0:
				Logger.info(tag, "success request data!", context);
				// On header code 0, the code delivered is the body's ErrorCode, which defaults to
				// 0 when absent. For example, a body holding ErrorCode 5 reports 5 even though the
				// header said 0.
				deliverResult(response.getJson().optInt("ErrorCode", 0), null);
				break;
			case 2:
				Logger.error(tag, "this error code is " + errorCd, context);
				// Code 2 clears the login flag and session id before the listener is told, so the
				// listener already sees the logged-out state.
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				deliverResult(errorCd, null);
				break;
			default:
				Logger.error(tag, "this error code is " + errorCd, context);
				deliverResult(errorCd, null);
				break;
			}
		}
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		final ParamMap params = new ParamMap();
		params.add("UserName", this.userName);
		params.add("Password", this.password);
		// Both values go out as given, with no trimming or checks.
		return params;
	}

	private void setupHandler() {
		this.handler = new MessageHandler();
		this.handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(final int requestIndex, final int param) {
				if (requestIndex == requestId) {
					handleResponse(requestIndex);
				}
			}
		});
		this.handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(final int requestIndex, final int paramInt) {
				// Only a nonzero connect status for this transfer ends the request, with -2.
				if (paramInt != 0 && requestIndex == requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		this.handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(final int requestIndex, final int paramInt, final Exception e) {
				if (requestIndex == requestId && paramInt != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private byte[] buildRequest() {
		// Type 2 and command 98 are fixed for this request; the body comes from buildParams.
		final PacketBuilder builder = new PacketBuilder((byte) 2, (short) 98, context);
		return builder.buildWithParams(buildParams());
	}

	private int sendRequest() {
		final BufferData respData = new BufferData();
		// The engine's return value becomes requestId, which the handler callbacks compare
		// against.
		this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.loginUrl, buildRequest(),
				respData, null, this.handler, context);
		this.responses.put(this.requestId, respData);
		return this.requestId;
	}

	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
			this.responses.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int login(final String username, final String password, final Context context,
			final NdCallbackListener callback) {
		this.userName = username;
		this.password = password;
		this.context = context;
		this.listener = callback;
		// The handler must exist before sendRequest, since it is passed into the post.
		this.setupHandler();
		Logger.info(tag, "begin request data!", context);
		return this.sendRequest();
	}
}
