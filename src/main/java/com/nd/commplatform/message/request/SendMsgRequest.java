/*
 * Sends a text message to a friend uin and delivers the message id the server returns. start
 * stores the recipient and content, wires a new MessageHandler to this instance and posts a packet
 * built from those two parameters. The transfer id in requestId keys the receive buffer in
 * pendingRequests. On completion, handleResponse cancels the transfer and parses the body. Result
 * code 0 delivers the MsgId string, other codes deliver null, an empty or invalid body delivers
 * -3, and connection or processing errors deliver -2.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class SendMsgRequest extends BaseRequest {
	private HashMap <Integer, BufferData> pendingRequests = new HashMap<Integer, BufferData>();
	private final short serviceCode = 411;
	
	private String friendUin;
	private String content;
	private ResponseParser response;
	private MessageHandler handler;
	private int requestId;
	
	/**
	 * The buffer is fetched before cancelRequest removes it from pendingRequests.
	 */
	private void handleResponse(int msid) {
		BufferData bufferData = pendingRequests.get(msid);
		cancelRequest();

		if (bufferData.getByteBuffer() == null
				|| bufferData.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(bufferData.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}

		// Code 2 also clears the SessionState login flag and session id. Every non-zero code is
		// delivered with a null payload.
		int StatusCode = response.getResultCode();
		switch (StatusCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseMsgId(StatusCode);
			break;
		case 2:
			Logger.error(tag, "this error code is " + StatusCode, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(StatusCode, null);
			break;
		default:
			Logger.error(tag, "this error code is " + StatusCode, context);
			deliverResult(StatusCode, null);
			break;
		}
	}
	
	/**
	 * The payload is whatever getString returns for MsgId, passed along with the 0 code from
	 * handleResponse.
	 */
	private void parseMsgId(int StatusCode) {
		String msgId = response.getString("MsgId");
		deliverResult(StatusCode, msgId);
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap<String, String> paramsList = new ParamMap<String, String>();

		paramsList.addParam("FriendUin", friendUin);
		paramsList.addParam("Content", content);
		return paramsList;
	}

	/**
	 * Events for other entity ids are ignored. A nonzero build-connect or process error cancels
	 * the transfer and reports -2.
	 */
	private void registerListeners() {
		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			public void onProcessComplete(int entityId, int error) {
				if (entityId == requestId) {
					handleResponse(entityId);
				}
			}
		});

		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			public void onBuildConnect(int entityId, int error) {
				if (error != 0 && entityId == requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});

		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			public void onProcessError(int entityId, int error, Exception exception) {
				if (entityId == requestId && error != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});

	}
	
	private byte[] encodeRequest() {
		PacketBuilder builder = new PacketBuilder((byte) 0, serviceCode, context);
		HashMap<String, String> params = buildParams();
		return builder.buildWithParams(params);
	}

	private int sendRequest() {
		BufferData bufferToReceiveData = new BufferData();

		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl,
				encodeRequest(), bufferToReceiveData, null, handler, context);
		pendingRequests.put(requestId, bufferToReceiveData);
		return requestId;
	}

	/**
	 * Failures while cancelling are printed and swallowed, so callers never see an exception from
	 * here.
	 */
	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId,
					handler);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * buildParams reads friendUin and content during sendRequest, so they are stored first.
	 * Returns the transfer id.
	 */
	public int start(String friendUin, String content, Context context, 
			NdCallbackListener listener) {
		this.friendUin = friendUin;
		this.content = content;
		this.context = context;
		this.listener = listener;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
