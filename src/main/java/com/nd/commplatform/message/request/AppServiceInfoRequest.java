/*
 * Fetches the game's customer-service details, a merchant name and a service phone, and hands them
 * to a callback. request stores the context and listener, builds a fresh MessageHandler, then
 * posts a header-only packet to ServerConfig.serverUrl. The transfer id it gets back is kept in
 * RequestID, and the response buffer is kept in allData under that id. On completion,
 * onReceivedAllData validates the bytes, OnPacketReceived branches on the server result code, and
 * parseAppServiceInfo builds the NdAppServProInfo. Failures deliver a null payload.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdAppServProInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

/**
 * 获取游戏客服信息
 * 
 */
public class AppServiceInfoRequest extends BaseRequest {
	private ResponseParser responseParser;
	/**
	 * Id of the transfer in flight. Every handler callback compares its rid against this and
	 * ignores events for any other id.
	 */
	private int RequestID;
	private MessageHandler messageHandler;
	/**
	 * Maps a transfer id to the buffer that transfer fills. cancelRequest removes the entry.
	 */
	private HashMap<Integer, BufferData> allData = new HashMap<Integer, BufferData>();
	private final short REQUEST_ACTION_ID = 0x01CD;

	public AppServiceInfoRequest() {
	}

	/**
	 * The buffer is fetched before cancelRequest because cancelling removes it from allData. A
	 * null or zero-length buffer, or a packet ResponseParser rejects, delivers -3 with no payload.
	 */
	private void onReceivedAllData(int rid) {
		BufferData data = allData.get(rid);
		cancelRequest();

		if (data.getByteBuffer() == null || data.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}
		// Kept in a field so that parseAppServiceInfo reads from this same response.
		responseParser = new ResponseParser(data.getByteBuffer());
		if (!responseParser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}
		int result = responseParser.getResultCode();
		OnPacketReceived(result);
	}

	/**
	 * Code 0 parses the payload. Code 2 also clears the shared login flag and session id, so later
	 * code sees no session. Any other code goes straight to the listener with null.
	 */
	private void OnPacketReceived(int nResultCode) {
		switch (nResultCode) {
		case 0: {
			Logger.debug(tag, "success request data!", context);
			parseAppServiceInfo(nResultCode);
			break;
		}
		case 2: {
			Logger.error(tag, "this error code is " + nResultCode, context);
			// deliver 未登录
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(nResultCode, null);
			break;
		}
		default: {
			Logger.error(tag, "this error code is " + nResultCode, context);
			// deliver 其中一个错误码
			deliverResult(nResultCode, null);
			break;
		}
		}
	}

	private void parseAppServiceInfo(int nRet) {
		NdAppServProInfo appServiceInfo = new NdAppServProInfo();
		appServiceInfo.setMerchant(responseParser.getString("Merchant"));
		appServiceInfo.setServicePhone(responseParser.getString("ServicePhone"));

		deliverResult(nRet, appServiceInfo);
	}

	/**
	 * Connect or processing events with a nonzero status cancel the transfer and deliver -2. A
	 * zero status does nothing.
	 */
	private void initHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int rid, int pid) {
				if (rid == RequestID) {
					onReceivedAllData(rid);
				}
			}
		});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int rid, int status) {
				if (status != 0) {
					if (rid == RequestID) {
						cancelRequest();
						deliverResult(-2, null);
					}
				}
			}

		});

		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int rid, int status, Exception e) {
				if (rid == RequestID) {
					if (status != 0) {
						cancelRequest();
						deliverResult(-2, null);
					}
				}
			}
		});

	}

	/**
	 * Only the header is sent, because this request carries no parameters.
	 */
	private byte[] buildRequestBytes() {
		PacketBuilder packetBuilder = new PacketBuilder((byte) 0, REQUEST_ACTION_ID, context);
		byte[] pack = packetBuilder.buildHeader();
		return pack;
	}

	private int runRequest() {
		BufferData data = new BufferData();
		RequestID = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl, buildRequestBytes(), data, null,
				messageHandler, context);

		allData.put(RequestID, data);
		return RequestID;
	}

	private void cancelRequest() {
		// 取消请求
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(RequestID, messageHandler);
			allData.remove(RequestID);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * context and listener must be set before initHandler and runRequest. Packet building reads
	 * the context, and every outcome reports through deliverResult. Returns the transfer id.
	 */
	public int request(Context context, NdCallbackListener<NdAppServProInfo> listener) {
		this.context = context;
		this.listener = listener;
		initHandler();
		Logger.debug(tag, "begin request data!", context);
		return runRequest();
	}
}
