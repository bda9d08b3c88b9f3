/*
 * Sends a list of achievement unlocks to the server as a JSON body and reports the server's result
 * code to the listener, with null as the result data. requestAchievementUnlock stores the inputs,
 * wires a MessageHandler and posts the packet. The handler's callbacks then lead either to
 * handleResponse or to a failure report, and they act only for the latest requestId. The response
 * bytes travel in a BufferData kept in pendingData under that id, and cancelRequest drops it, so a
 * response must be read before cancelling.
 */
package com.nd.commplatform.achievement;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementUnlockRequest extends BaseRequest {
	private final short requestCommand = 510;
	private List<NdAchieveUnlockInfo> achievementUnlockList;
	private MessageHandler messageHandler;
	private ResponseParser response;
	/**
	 * Maps each transfer id to the buffer the network layer fills; only the current request's
	 * entry is looked up, and cancelRequest removes it.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private int requestId;

	private void handleResponse(int requestId) {
		// The buffer is fetched before cancelRequest because cancelling removes it from
		// pendingData; in the other order this lookup would find nothing. A missing or empty body
		// and an invalid parse are both reported as -3.
		BufferData bufferData = pendingData.get(requestId);
		cancelRequest();
		
		if(bufferData.getByteBuffer() == null || bufferData.getByteBuffer().length == 0) {
			deliverResult(-3, null);
		} else {
			response = new ResponseParser(bufferData.getByteBuffer());
			// Check whether the response is valid
			if(!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				deliverResult(-3, null);
				return;
			}
			int errorCode = response.getResultCode();
			switch (errorCode) {
			case 0:
				Logger.debug(tag, "success request data!", context);
				deliverResult(errorCode, null);
				break;
			case 2:
				// Login state is no longer valid
				Logger.error(tag, "this error code is " + errorCode, context);
				// Result code 2 marks the login as no longer valid, so the shared session flag and
				// session id are cleared for every request before the code is passed on.
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				deliverResult(errorCode, null);
				break;
			default:
				Logger.error(tag, "this error code is " + errorCode, context);
				deliverResult(errorCode, null);
				break;
			}
		}
	}
	
	/**
	 * Builds {"AchievementList":[...]} with one object per unlock, and a null list yields an empty
	 * array. For example, an unlock whose current value is 5 is sent with CurrentValue "5", since
	 * the value is converted to a string.
	 */
	private JSONObject buildAchievementJson() throws JSONException {
		JSONArray achievementJsonArray = new JSONArray();
		int itemCount = achievementUnlockList == null ? 0 : achievementUnlockList.size();
		for (int i = 0; i < itemCount; i++) {
			NdAchieveUnlockInfo info = achievementUnlockList.get(i);
			JSONObject achievementJson = new JSONObject();
			achievementJson.put("AchievementId", info.getAchievementId());
			achievementJson.put("CurrentValue", String.valueOf(info.getCurrentValue()));
			achievementJson.put("DisplayText", info.getDisplayText());
			achievementJsonArray.put(achievementJson);
		}
		
		JSONObject achievementJsonObject = new JSONObject();
		achievementJsonObject.put("AchievementList", achievementJsonArray);
		
		return achievementJsonObject;
	}

	private void initMessageHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int percent) {
				// Callbacks for any other transfer id on this handler are ignored, so only the
				// latest request started by this object is handled.
				if (requestId == AchievementUnlockRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int percent) {
				// A connect callback with a nonzero percent ends the request: the transfer is
				// cancelled and -2 is delivered. Percent 0 is ignored.
				if (percent != 0 && requestId == AchievementUnlockRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}

			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int percent, Exception e) {
				if (requestId == AchievementUnlockRequest.this.requestId && percent != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}
	
	private byte[] buildPacket() {
		PacketBuilder builder = new PacketBuilder((byte) 0, requestCommand, context);
		// Build byte array.
		byte[] packet = null;
		try {
			packet = buildAchievementJson().toString().getBytes("utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If JSON building or UTF-8 encoding threw, a one-byte body is used so that buildWithBody
		// always receives an array.
		if(packet == null) {
			packet = new byte[1];
		}
		packet = builder.buildWithBody(packet);
		return packet;
	}
	
	private int sendRequest() {
		BufferData bufferData = new BufferData();
		// requestId is overwritten here, so the listeners' id check follows the newest transfer.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl, buildPacket(), bufferData, null, messageHandler, context);
		pendingData.put(requestId, bufferData);
		return requestId;
	}
	
	private void cancelRequest() {
		// Failures while cancelling are only printed, so the callers still go on to deliver their
		// result.
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields are set before initMessageHandler and sendRequest because buildPacket reads the list
	 * and the context. Returns the transfer id from the network layer.
	 */
	public int requestAchievementUnlock(List<NdAchieveUnlockInfo> achievementUnlockList, Context context,
			NdCallbackListener listener) {
		this.achievementUnlockList = achievementUnlockList;

		this.context = context;
		this.listener = listener;
		initMessageHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
