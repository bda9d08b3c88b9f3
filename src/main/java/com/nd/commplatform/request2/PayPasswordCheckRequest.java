/*
 * Sends a pay password to ServerConfig.paymentUrl for checking and reports one result code to the
 * listener, always with null data. checkPayPassword stores the password, context and listener,
 * builds the MessageHandler and posts. The handler's callbacks act only for the current requestId.
 * On result code 0, the reply's NeedCheckPayPassword value is copied into SessionState before the
 * callback. Code 2 resets the session state. Connect or processing failures give -2, and empty or
 * invalid bodies give -3.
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

public class PayPasswordCheckRequest extends BaseRequest {
	private String payPassword;

	private ResponseParser response;

	private MessageHandler handler;

	private int requestId;

	private HashMap<Integer, BufferData> responses = new HashMap<Integer, BufferData>();

	private void handleResponse(final int requestId) {
		final BufferData respData = this.responses.get(requestId);

		// The buffer is fetched above before this call removes its map entry.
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
				// The flag is saved before the shared deliverResult below, so the listener already
				// sees it.
				saveCheckFlag();
				break;
			case 2:
				Logger.error(tag, "this error code is " + errorCd, context);
				// Code 2 clears the login flag and session id before the listener is told.
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				break;
			default:
				Logger.error(tag, "this error code is " + errorCd, context);
				break;
			}
			// Every parsed reply ends here with its header code and null data, whatever that code
			// is.
			deliverResult(errorCd, null);
		}
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		final ParamMap params = new ParamMap();
		params.add("PayPassword", this.payPassword);
		return params;
	}

	private void setupHandler() {
		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(final int requestIndex, final int param) {
				if (requestIndex == requestId) {
					handleResponse(requestIndex);
				}
			}
		});
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(final int requestIndex, final int paramInt) {
				if (paramInt != 0 && requestIndex == requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(final int requestIndex, final int paramInt, final Exception e) {
				if (requestIndex == requestId && paramInt != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private void saveCheckFlag() {
		// Overwrites any earlier value with what this reply holds under that key. Only called on
		// code 0.
		SessionState.needCheckPayPassword = response.getString("NeedCheckPayPassword");
	}

	private byte[] buildRequest() {
		// Type 2 and command 101 are fixed for this request; the body comes from buildParams.
		final PacketBuilder builder = new PacketBuilder((byte) 2, (short) 101, context);
		return builder.buildWithParams(buildParams());
	}

	private int sendRequest() {
		final BufferData respData = new BufferData();
		this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.paymentUrl, buildRequest(),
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

	public int checkPayPassword(final String payPassword, final Context context,
			final NdCallbackListener callback) {
		this.payPassword = payPassword;
		this.context = context;
		this.listener = callback;
		// The handler must exist before sendRequest, since it is passed into the post.
		this.setupHandler();
		Logger.info(tag, "begin request data!", context);
		return this.sendRequest();
	}
}
