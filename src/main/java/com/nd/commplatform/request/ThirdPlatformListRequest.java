/*
 * Fetches the list of third-party platforms and hands it to the listener as a List of
 * NdThirdPartyPlatform. execute registers listeners on a new MessageHandler and posts a type-0
 * packet with command 39 and no parameters, keeping the reply buffer in pendingBuffers under the
 * engine's request id. handleResponse checks the reply and, on code 0, passes it to
 * parsePlatforms, which builds and delivers the list. Other codes, connection errors (-2) and
 * empty, invalid or malformed replies (-3) are delivered with null data.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatformListRequest extends BaseRequest<List<NdThirdPartyPlatform>> {
	private int requestId;
	private ResponseParser response;
	private MessageHandler messageHandler;

	/**
	 * Command number given to PacketBuilder for the platform list.
	 */
	private short command = 39;
	/**
	 * Reply buffers keyed by request id; sendRequest adds and cancelRequest removes.
	 */
	private HashMap<Integer, BufferData> pendingBuffers = new HashMap<Integer, BufferData>();
	
	private void handleResponse(int requestId) {
		// Read before cancelRequest, because that call removes the entry.
		BufferData pendingBuffer = pendingBuffers.get(requestId);
		cancelRequest();
		
		if (pendingBuffer.getByteBuffer() == null || pendingBuffer.getByteBuffer().length == 0) {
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
			// parsePlatforms delivers its own result, so this case returns rather than falling
			// through to the shared null delivery.
			parsePlatforms(code);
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

		deliverResult(code, null);
	}
	
	/**
	 * A missing ThirdPlatformList still delivers code 0 with an empty Vector, not null.
	 */
	private void parsePlatforms(int code) {
		JSONArray jsonArray = response.getArray("ThirdPlatformList");
		Vector<NdThirdPartyPlatform> data = new Vector<NdThirdPartyPlatform>();
		if (jsonArray != null) {
			try {
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					// getString throws JSONException when a key is missing, so one entry lacking
					// PlatformType, PlatformName or CheckSum discards the whole list and reports
					// -3.
					String type = object.getString("PlatformType");
					String name = object.getString("PlatformName");
					String sum = object.getString("CheckSum");
					// ClientLogin is optional and defaults to 1 when absent or not a number.
					int clientLogin = object.optInt("ClientLogin", 1);
					data.add(new NdThirdPartyPlatform(type, name, sum, clientLogin));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				deliverResult(-3, null);
				return;
			}
		}
		deliverResult(code, data);
	}

	/**
	 * Returns an empty map; the request sends no parameters.
	 */
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		return params;
	}

	/**
	 * Events for other ids are ignored; a nonzero connect or processing result cancels the
	 * transfer and reports -2.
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

	private byte[] buildRequestBody() {
		PacketBuilder builder = new PacketBuilder((byte) 0,
				command, context);
		return builder.buildWithParams(buildParams());
	}

	/**
	 * Registers the buffer handed to the engine under the returned id for handleResponse to read.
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
	 * Cancel failures are printed and swallowed, leaving the map entry in place.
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
	 * Returns the request id at once; the list or error code reaches listener later.
	 */
	public int execute(Context context,
			NdCallbackListener<List<NdThirdPartyPlatform>> listener) {
		this.context = context;
		this.listener = listener;

		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
