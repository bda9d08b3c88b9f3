/*
 * Fetches the leaderboards for one app id and hands the listener a single page that holds all of
 * them. requestLeaderBoardList stores the app id, context and listener, wires a MessageHandler and
 * posts a parameter packet. The handler's completion callback leads to handleResponse, which calls
 * parseLeaderBoardList on result code 0. The response lives in a BufferData keyed by transfer id
 * in pendingData and is removed by cancelRequest, so each path reads it first. The parsed
 * ResponseParser is kept in a field for the parse step.
 */
package com.nd.commplatform.achievement;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardListRequest extends BaseRequest {
	private final short requestCommand = 502;
	private int appId;
	private int requestId;
	/**
	 * Set by handleResponse and read by parseLeaderBoardList, so parsing must run only after a
	 * valid response has been stored here.
	 */
	private ResponseParser response;
	private MessageHandler messageHandler;
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();

	private void handleResponse(int requestId) {
		// Read before cancelRequest, because cancelling removes this entry from pendingData.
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
				// Get the data;
				Logger.debug(tag, "success request data!", context);
				// Only code 0 yields a data page; every other code delivers null as the result.
				parseLeaderBoardList(errorCode);
				break;
			case 2:
				// Login state is no longer valid
				Logger.error(tag, "this error code is " + errorCode, context);
				// Code 2 means the login is no longer valid: the shared session flag and session
				// id are cleared before the code is delivered.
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
	 * Each array element becomes an NdRankInfo, with Description and CheckSum optional. An element
	 * that raises JSONException is still added, carrying whatever fields were set before the
	 * failure. A missing or empty array gives an empty list, not null.
	 */
	private void parseLeaderBoardList(int errorCode) {
		List<NdRankInfo> leaderBoardList = new ArrayList<NdRankInfo>();
		JSONArray tmpJsonArray = response.getJSONArray("LeaderBoardList");
		if(tmpJsonArray != null && tmpJsonArray.length() > 0) {
			int itemCount = tmpJsonArray.length();
			for (int i = 0; i < itemCount; i++) {
				NdRankInfo ndLeaderBoardInfo = new NdRankInfo();
				try {
					JSONObject jsonObject = tmpJsonArray.getJSONObject(i);
					ndLeaderBoardInfo.setLeaderBoardId(jsonObject.getString("LeaderBoardId"));
					ndLeaderBoardInfo.setLeaderBoardName(jsonObject.getString("LeaderBoardName"));
					if(jsonObject.has("Description")) {
						ndLeaderBoardInfo.setDescription(jsonObject.getString("Description"));
					}
					if(jsonObject.has("CheckSum")) {
						ndLeaderBoardInfo.setCheckSum(jsonObject.getString("CheckSum"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				leaderBoardList.add(ndLeaderBoardInfo);
			}
		}
		String totalCount = response.getString("TotalCount");
		// A missing or blank TotalCount counts as 0; any other value must be decimal integer text
		// for parseInt below.
		if(totalCount == null || totalCount.trim().equals("".trim())) {
			totalCount = "0";
		}
		NdPageList<NdRankInfo> ndPageList = new NdPageList<NdRankInfo>();
		NdPagination ndPagination = new NdPagination();
		// All boards come back as one page: the page index is 1 and the page size equals the
		// total. For TotalCount "12", the page has index 1, size 12 and total 12.
		ndPagination.setPageIndex(1);
		ndPagination.setPageSize(Integer.parseInt(totalCount));
		ndPageList.setPagination(ndPagination);
		ndPageList.setTotalCount(Integer.parseInt(totalCount));
		ndPageList.setList(leaderBoardList);
		deliverResult(errorCode, ndPageList);
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap<String, String> params = new ParamMap<String, String>();
		// The app id is the only parameter sent.
		params.addParam("AppId", String.valueOf(appId));
		return params;
	}

	private void initMessageHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int percent) {
				if (requestId == LeaderBoardListRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int percent) {
				// A connect callback for this transfer with a nonzero percent cancels it and
				// delivers -2; percent 0 passes without action.
				if (percent != 0 && requestId == LeaderBoardListRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}

			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int percent, Exception e) {
				// Transfer errors get the same handling: a nonzero percent for the current id
				// cancels the transfer and delivers -2.
				if (requestId == LeaderBoardListRequest.this.requestId && percent != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}
	
	private byte[] buildPacket() {
		PacketBuilder builder = new PacketBuilder((byte) 0, requestCommand, context);
		HashMap<String, String> params = buildParams();
		// Build byte array.
		byte[] packet = builder.buildWithParams(params);
		return packet;
	}
	
	private int sendRequest() {
		BufferData bufferData = new BufferData();
		// The returned id replaces requestId, so callbacks from an earlier transfer of this object
		// no longer pass the id checks.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl, buildPacket(), bufferData, null, messageHandler, context);
		pendingData.put(requestId, bufferData);
		return requestId;
	}
	
	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inputs are stored before the handler and packet are built, since buildParams reads appId and
	 * context. Returns the transfer id.
	 */
	public int requestLeaderBoardList(int appId , Context context,
			NdCallbackListener<NdPageList<NdRankInfo>> listener) {
		this.appId = appId;
		this.context = context;
		this.listener = listener;
		initMessageHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
