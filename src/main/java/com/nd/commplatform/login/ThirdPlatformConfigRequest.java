/*
 * Requests login configuration for one third-party platform type and delivers an
 * NdThirdPlatformConfig holding a login URL and a callback URL. request stores the type, registers
 * listeners that act only on the current requestId, and posts the packet. On completion
 * handleResponse validates the reply buffer taken from pendingData and then either parses it or
 * reports the server's error code. Empty or invalid replies report -3, and connection or
 * processing failures report -2.
 */
package com.nd.commplatform.login;

import android.content.Context;

import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdPlatformConfig;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdPlatformConfigRequest extends
		BaseRequest<NdThirdPlatformConfig> {

	/**
	 * Passed to PacketBuilder as the packet's request type.
	 */
	private short requestType = 32;
	private ResponseParser response;

	private int requestId;
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private MessageHandler messageHandler;

	/**
	 * Sent to the server under the ThirdplatformType key.
	 */
	private String thirdPlatformType;

	public ThirdPlatformConfigRequest() {
		super();
	}

	private void handleResponse(int requestId) {
		BufferData recvData = (BufferData) pendingData.get(requestId);
		// The buffer must be read before cancelRequest removes its pendingData entry.
		cancelRequest();

		if (recvData.getByteBuffer() == null
				|| recvData.getByteBuffer().length == 0) {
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
			// parseConfig delivers the result itself; its return value is not used.
			parseConfig();
			break;
		case 2:
			Logger.error(tag, "this error code is " + resultCode, context);
			// Code 2 drops the session's logged-in state and session id.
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
	 * An absent loginUrl becomes an empty string, and an absent CallBackUrl becomes a fixed
	 * fallback URL. The delivered code is always 0.
	 */
	private int parseConfig() {
		JSONObject json = response.getJson();
		
		String loginUrl = json.optString("loginUrl", "");
		String CallBackUrl = json.optString("CallBackUrl", "http://callback.example");

		deliverResult(0, new NdThirdPlatformConfig(loginUrl, CallBackUrl));
		
		return 0;
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		// ParamMap is returned where a HashMap is declared, so it is a HashMap subtype. The map
		// carries a single key.
		ParamMap params = new ParamMap<String, String>();

		params.add("ThirdplatformType", thirdPlatformType);

		return params;
	}

	/**
	 * Build-connect and processing failures with a nonzero code for the current id cancel the
	 * transfer and report -2.
	 */
	private void setupHandler() {
		messageHandler = new MessageHandler();
		messageHandler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					
					@Override
					public void onProcessComplete(int requestId, int resultCode) {
						if (requestId == ThirdPlatformConfigRequest.this.requestId) {
							handleResponse(requestId);
						}
					}
				});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			
			@Override
			public void onBuildConnect(int requestId, int resultCode) {
				if (resultCode != 0
						&& requestId == ThirdPlatformConfigRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			
			@Override
			public void onProcessError(int requestId, int resultCode,
					Exception ex) {
				if (requestId == ThirdPlatformConfigRequest.this.requestId
						&& resultCode != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private byte[] buildRequest() {
		PacketBuilder builder = new PacketBuilder(
				(byte) 0, requestType, context);
		return builder.buildWithParams(buildParams());
	}

	private int sendRequest() {
		BufferData buf = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.URL,
				buildRequest(), buf, null, messageHandler, context);
		pendingData.put(Integer.valueOf(requestId), buf);
		return requestId;
	}

	private void cancelRequest() {
		try {
			// Exceptions from cancellation are printed and swallowed so delivery still follows.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The type is stored before sendRequest builds the packet from it. The returned id is what the
	 * listeners match on.
	 */
	public int request(String thirdPlatformType, Context context,
			NdCallbackListener<NdThirdPlatformConfig> listener) {
		this.thirdPlatformType = thirdPlatformType;
		this.context = context;
		this.listener = listener;
		setupHandler();
		Logger.info(tag, "begin request data!", context);

		return sendRequest();
	}

}
