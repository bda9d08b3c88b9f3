/*
 * Fetches the detail of one system message by id and delivers it as an NdDetailSysMsgInfo. start
 * stores the id, wires a new MessageHandler to this instance and posts a packet whose only
 * parameter is MsgId. The transfer id in requestId keys the receive buffer in pendingRequests. On
 * completion, handleResponse cancels the transfer and, for result code 0, parseDetail builds the
 * detail object from MsgId, Title and Content. Other codes deliver null, an empty or invalid body
 * delivers -3, and connection or processing errors deliver -2.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdDetailSysMsgInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class SysMsgDetailRequest extends BaseRequest {
	private HashMap <Integer, BufferData> pendingRequests = new HashMap<Integer, BufferData>();
	private final short serviceCode = 422;
	
	private String msgId;
	private ResponseParser response;
	private MessageHandler handler;
	private int requestId;
	
	/**
	 * The buffer must be read before cancelRequest removes its entry from pendingRequests.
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

		// Only code 0 builds a detail object. Code 2 also clears the SessionState login flag and
		// session id before null is delivered.
		int StatusCode = response.getResultCode();
		switch (StatusCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseDetail(StatusCode);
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
	 * Title and Content go into separate NdMsgContent objects. A new instance is created for
	 * Content so that setting it does not overwrite the title already attached.
	 */
	private void parseDetail(int StatusCode) {
		NdDetailSysMsgInfo sysMsgInfo = new NdDetailSysMsgInfo();
		sysMsgInfo.setMsgId(response.getString("MsgId"));
		NdMsgContent msgContent = new NdMsgContent();
		msgContent.setContent(response.getString("Title"));
		sysMsgInfo.setMsgTitle(msgContent);
		msgContent = new NdMsgContent();
		msgContent.setContent(response.getString("Content"));
		sysMsgInfo.setMsgContent(msgContent);
		deliverResult(StatusCode, sysMsgInfo);
	}
	
	/**
	 * MsgId is the only parameter, taken from the value passed to start.
	 */
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap<String, String> paramsList = new ParamMap<String, String>();

		paramsList.addParam("MsgId", msgId);
		return paramsList;
	}

	/**
	 * Each callback checks the entity id against requestId. A nonzero connect or process error
	 * cancels the transfer and delivers -2 with no payload.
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

	/**
	 * requestId is assigned from netPostGetData, and the listeners compare incoming entity ids
	 * against it.
	 */
	private int sendRequest() {
		BufferData bufferToReceiveData = new BufferData();

		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl,
				encodeRequest(), bufferToReceiveData, null, handler, context);
		pendingRequests.put(requestId, bufferToReceiveData);
		return requestId;
	}

	/**
	 * Any exception from cancelling is printed and swallowed.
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
	 * msgId must be set before sendRequest, because buildParams reads it while encoding. Returns
	 * the transfer id.
	 */
	public int start(String msgId, Context context, 
			NdCallbackListener<NdDetailSysMsgInfo> listener) {
		this.msgId = msgId;
		this.context = context;
		this.listener = listener;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
