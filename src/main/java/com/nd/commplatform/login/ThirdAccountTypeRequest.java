/*
 * Fetches the list of third-party account types by posting a header-only packet with no
 * parameters. It delivers a list of NdThirdAccountTypeInfo built from the reply's AccountList
 * array. The transfer flow is the usual one. request registers listeners that match on requestId,
 * the buffer sits in pendingData until completion, and failures report -2 or -3.
 */
package com.nd.commplatform.login;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAccountTypeRequest extends BaseRequest<List<NdThirdAccountTypeInfo>> {

	/**
	 * Passed to PacketBuilder as the packet's request type.
	 */
	private final short requestType = 38;
	private ResponseParser response;

	private int requestId;
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private MessageHandler messageHandler;

	public ThirdAccountTypeRequest() {
	}

	private void handleResponse(int requestId) {
		// The buffer is fetched before cancelRequest removes its entry.
		BufferData recvData = (BufferData) pendingData.get(requestId);
		cancelRequest();

		if (recvData.getByteBuffer() == null || recvData.getByteBuffer().length == 0) {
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
			// parseAccountList performs the delivery for the success path.
			parseAccountList(resultCode);
			break;
		case 2:
			Logger.error(tag, "this error code is " + resultCode, context);
			SessionState.loggedIn = false;
			// Code 2 drops the session's logged-in state and session id.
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
	 * A missing or empty AccountList yields a null list. Entries lacking an integer AccountType or
	 * a string AccountName are skipped and the rest are kept. For example,
	 * [{"AccountType":3,"AccountName":"x"},{"AccountName":"y"}] gives one item, and all entries
	 * failing gives an empty, non-null list.
	 */
	private void parseAccountList(int code) {
		List<NdThirdAccountTypeInfo> accountList = null;
		
		JSONArray jsonArray = response.getArray("AccountList");
		if (jsonArray != null && jsonArray.length() > 0) {
			accountList = new ArrayList<NdThirdAccountTypeInfo>();
			int length = jsonArray.length();
			for (int i = 0; i < length; ++i) {
				try {
					JSONObject json = jsonArray.getJSONObject(i);

					NdThirdAccountTypeInfo zoneInfo = new NdThirdAccountTypeInfo();
					zoneInfo.setAccountType(json.getInt("AccountType"));
					zoneInfo.setAccountName(json.getString("AccountName"));
					// An absent HasAccessToken defaults to 1, so the entry is validated. Any other
					// number marks it not validated.
					zoneInfo.setValidated(json.optInt("HasAccessToken", 1) == 1);

					accountList.add(zoneInfo);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// The only caller passes 0.
		deliverResult(code, accountList);
	}

	private void setupHandler() {
		messageHandler = new MessageHandler();
		messageHandler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					
					@Override
					public void onProcessComplete(int requestId, int resultCode) {
						if (requestId == ThirdAccountTypeRequest.this.requestId) {
							handleResponse(requestId);
						}
					}
				});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			
			@Override
			public void onBuildConnect(int requestId, int resultCode) {
				if (resultCode != 0
						&& requestId == ThirdAccountTypeRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			
			@Override
			public void onProcessError(int requestId, int resultCode,
					Exception ex) {
				if (requestId == ThirdAccountTypeRequest.this.requestId
						&& resultCode != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private byte[] buildRequest() {
		PacketBuilder builder = new PacketBuilder((byte) 0, requestType, context);
		// The packet is the header alone; no parameter map is built.
		return builder.buildHeader();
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
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the transfer id that the listeners compare against.
	 */
	public int request(Context context, NdCallbackListener<List<NdThirdAccountTypeInfo>> listener) {
		this.context = context;
		this.listener = listener;
		
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
