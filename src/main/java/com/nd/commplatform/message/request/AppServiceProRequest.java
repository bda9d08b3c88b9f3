/*
 * Submits a typed content message, together with device and app details, to the configured server
 * and reports only a status code back. start stores the inputs, wires a new MessageHandler to this
 * instance and posts a packet built from buildParams. The transfer id is kept in requestId and
 * also keys the receive buffer in pendingRequests. On completion, handleResponse cancels the
 * transfer, parses the buffer and passes the result code to deliverResult. Connection or
 * processing errors deliver -2, and every outcome carries a null payload.
 */
package com.nd.commplatform.message.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.util.DeviceInfo;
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

public class AppServiceProRequest extends BaseRequest {
	/**
	 * Maps each transfer id from netPostGetData to the buffer the network layer fills.
	 * cancelRequest removes the entry, so the buffer must be read before cancelling.
	 */
	private HashMap <Integer, BufferData> pendingRequests = new HashMap<Integer, BufferData>();
	private final short serviceCode = 462;
	
	private int type;
	private String content;
	private String phoneNum;
	private ResponseParser response;
	private MessageHandler handler;
	private int requestId;
	
	/**
	 * The buffer is fetched before cancelRequest drops its map entry; cancelling first would make
	 * the lookup return null. A missing or zero-length body, and a body ResponseParser rejects,
	 * both deliver -3.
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

		// Code 0 is only logged. Code 2 also clears the shared SessionState login flag and session
		// id. Any code, including 0, is then delivered unchanged with no payload.
		int StatusCode = response.getResultCode();
		switch (StatusCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			break;
		case 2:
			Logger.error(tag, "this error code is " + StatusCode, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			break;
		default:
			Logger.error(tag, "this error code is " + StatusCode, context);
			break;
		}
		deliverResult(StatusCode, null);
	}
	
	/**
	 * Platform is always the literal 8. AppVersion falls back to 0 when the package manager cannot
	 * find this package, so the request is still sent.
	 */
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap<String, String> paramsList = new ParamMap<String, String>();
		
		paramsList.addParam("Type", String.valueOf(type));
		paramsList.addParam("Content", content);
		paramsList.addParam("Platform", "8");
		paramsList.addParam("PhoneType", DeviceInfo.getPhoneType());
		paramsList.addParam("PlatformVersion", String.valueOf(DeviceInfo.getPlatformVersion()));
		paramsList.addParam("OsVersion", DeviceInfo.getOsVersion());
		paramsList.addParam("AppIdentifier", context.getPackageName());
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		paramsList.addParam("AppVersion",String.valueOf(versionCode));
		paramsList.addParam("PhoneNum", phoneNum);
		return paramsList;
	}

	/**
	 * Each callback ignores events whose entity id is not requestId. A build-connect or process
	 * error with a nonzero error cancels the transfer and delivers -2. Completion goes to
	 * handleResponse whatever its error argument is.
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
		PacketBuilder builder = new PacketBuilder((byte) 1, serviceCode, context);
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
	 * Exceptions from the transfer engine are printed and swallowed, so if netCancelTransfer
	 * throws, the map entry stays in place.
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
	 * The fields must be set before sendRequest, because encodeRequest reads them through
	 * buildParams. The handler must exist before the transfer starts, since it is passed to
	 * netPostGetData. Returns the transfer id.
	 */
	public int start(int type, String content, String phoneNum, Context context, 
			NdCallbackListener<NdAppServProInfo> listener) {
		this.type = type;
		this.content = content;
		this.phoneNum = phoneNum;
		this.context = context;
		this.listener = listener;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
