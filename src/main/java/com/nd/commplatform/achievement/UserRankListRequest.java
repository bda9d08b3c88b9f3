/*
 * Fetches one page of user rankings for a leaderboard and delivers it to the listener. The page
 * carries the total count, the current user's own entry and, in some cases, share text.
 * requestUserRankList stores the query, wires a MessageHandler and posts a parameter packet built
 * from the pagination, ids and type values. The completion callback runs handleResponse, which
 * calls parseUserRankList on result code 0. shouldAttachShareText is read both when building
 * parameters and when parsing, and it depends on the page index, the requested uin and the shared
 * SessionState.
 */
package com.nd.commplatform.achievement;

import android.content.Context;

import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRankListRequest extends BaseRequest {
	private final short requestCommand = 503;
	private ResponseParser response;
	/**
	 * Must be set before sending, because buildParams, shouldAttachShareText and createResultPage
	 * all call into it, and this same reference is set on the delivered page.
	 */
	private NdPagination pagination;
	private String leaderBoardId;
	private String userUin;
	private int subType;
	private int type;
	private int requestId;
	private MessageHandler messageHandler;
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();

	private void handleResponse(int requestId) {
		// Fetched before cancelRequest, because cancelling removes it from pendingData.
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
			// Only code 0 produces a page; other codes deliver null, and code 2 first clears the
			// shared login state.
			switch (errorCode) {
			case 0:
				// Get the data;
				Logger.debug(tag, "success request data!", context);
				parseUserRankList(errorCode);
				break;
			case 2:
				// Login state is no longer valid
				Logger.error(tag, "this error code is " + errorCode, context);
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
	 * A list entry that lacks any of Uin, NickName, Score, UserRank or UpdateTime raises
	 * JSONException and is skipped, while CheckSum and DisplayText are optional. If the array is
	 * absent or empty, the list stays null rather than empty.
	 */
	private void parseUserRankList(int errorCode) {
		List<NdUserRankInfo> userRankList = null;
		JSONArray tmpJsonArray = response.getJSONArray("UserLeaderBoardList");
		if(tmpJsonArray != null && tmpJsonArray.length() > 0) {
			userRankList = new ArrayList<NdUserRankInfo>();
			int arrayLen = tmpJsonArray.length();
			for (int i = 0; i < arrayLen; i++) {
				try {
					JSONObject jsonObject = tmpJsonArray.getJSONObject(i);
					NdUserRankInfo ndUserRankInfo = new NdUserRankInfo();
					ndUserRankInfo.setUin(jsonObject.getString("Uin"));
					ndUserRankInfo.setNickName(jsonObject.getString("NickName"));
					if (jsonObject.has("CheckSum")) {
						ndUserRankInfo.setCheckSum(jsonObject.getString("CheckSum"));
					}
					ndUserRankInfo.setScore(jsonObject.getString("Score"));
					ndUserRankInfo.setUserRank(jsonObject.getString("UserRank"));
					ndUserRankInfo.setUpdateTime(jsonObject.getString("UpdateTime"));
					if(jsonObject.has("DisplayText")) {
						ndUserRankInfo.setDisplayText(jsonObject.getString("DisplayText"));
					}
					userRankList.add(ndUserRankInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A missing or blank TotalCount becomes 0 before parseInt.
		String totalCount = response.getString("TotalCount");
		if(totalCount == null || totalCount.trim().equals("".trim())) {
			totalCount = "0";
		}
		
		NdUserRankInfo myUserRankInfo = null;
		// The user's own entry is read only while logged in; it arrives as a JSON string and is
		// parsed separately.
		if(SessionState.loggedIn) {
			String myLeaderBoard = response.getString("MyLeaderBoard");
			if(myLeaderBoard != null) {
				JSONObject tmpJsonObj = null;
				try {
					tmpJsonObj = new JSONObject(myLeaderBoard);
					myUserRankInfo = new NdUserRankInfo();
					myUserRankInfo.setUin(tmpJsonObj.getString("Uin"));
					myUserRankInfo.setNickName(tmpJsonObj.getString("NickName"));
					// A missing CheckSum becomes null and a missing Score an empty string, while a
					// missing Uin, NickName or UserRank throws. myUserRankInfo is created before
					// those reads, so a failure leaves a partly filled entry that is still
					// delivered.
					myUserRankInfo.setCheckSum(tmpJsonObj.optString("CheckSum", null));
					myUserRankInfo.setScore(tmpJsonObj.optString("Score", "".trim()));
					myUserRankInfo.setUserRank(tmpJsonObj.getString("UserRank"));
					if(tmpJsonObj.has("UpdateTime")) {
						myUserRankInfo.setUpdateTime(tmpJsonObj.getString("UpdateTime"));
					}
					if(tmpJsonObj.has("DisplayText")) {
						myUserRankInfo.setDisplayText(tmpJsonObj.getString("DisplayText"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The page takes the request's pagination, and the total count, list and own entry are set
		// on top. For a first page with TotalCount "40", it carries the caller's pagination, total
		// 40, the parsed list and, when logged in, the user's entry.
		NdRankPageList<NdUserRankInfo> ndRankPageList = createResultPage();
		ndRankPageList.setTotalCount(Integer.parseInt(totalCount));
		ndRankPageList.setList(userRankList);
		ndRankPageList.setT(myUserRankInfo);
		
		// Rechecked at parse time against the current session state, and the share text is
		// attached only when it is not blank.
		if(shouldAttachShareText()) {
			String shareText = response.getString("ShareText");
			if(shareText != null && !"".equals(shareText.trim())) {
				ndRankPageList.setExtras(shareText);
			}
		}
		
		deliverResult(errorCode, ndRankPageList);
	}
	
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.addParam("LeaderBoardId", leaderBoardId);
		params.addParam("Uin", userUin);
		params.addParam("SubType", String.valueOf(subType));
		params.addParam("Type", String.valueOf(type));
		params.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
		params.addParam("PageSize", String.valueOf(pagination.getPageSize()));
		
		// When share text may be returned, the request also carries Platform, the OS version, the
		// package name and the app version code.
		if(shouldAttachShareText()) {
			params.addParam("Platform", "8");
			params.addParam("OsVersion", DeviceInfo.getOsVersion());
			params.addParam("AppIdentifier", context.getPackageName());
			params.addParam("AppVersion", String.valueOf(DeviceInfo.getVersionCode(context)));
		}
		
		return params;
	}

	private void initMessageHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int percent) {
				// Callbacks for any other transfer id are ignored, so only the latest request of
				// this object is handled.
				if (requestId == UserRankListRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int percent) {
				// A nonzero percent on a connect callback cancels the transfer and delivers -2.
				if (percent != 0 && requestId == UserRankListRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}

			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int percent, Exception e) {
				// Transfer errors with a nonzero percent for this id are handled the same way.
				if (requestId == UserRankListRequest.this.requestId && percent != 0) {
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
		// The new id replaces requestId, and the buffer is stored under it for handleResponse to
		// read.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl, buildPacket(), bufferData, null, messageHandler, context);
		pendingData.put(requestId, bufferData);
		return requestId;
	}
	
	/** 
	 * Share text is attached only on the first page, and only when the query is about the
	 * current user: either no uin is given and a user is logged in, or the given uin is the
	 * current user's.
	 */
	private boolean shouldAttachShareText() {
		// For example, page index 1 with a null uin gives true while logged in, and page index 2
		// gives false whatever the uin.
		if(1 == pagination.getPageIndex()) {
			if(userUin == null) {
				if(SessionState.loggedIn) {
					return true;
				}
			} else {
				if(SessionState.uin != null && SessionState.uin.equals(userUin)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void cancelRequest() {
		// Exceptions from cancelling are printed and swallowed, so callers still deliver their
		// result.
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private NdRankPageList<NdUserRankInfo> createResultPage() {
		NdRankPageList<NdUserRankInfo> ndRankPageList = new NdRankPageList<NdUserRankInfo>();
		ndRankPageList.setPagination(pagination);
		return ndRankPageList;
	}
	
	/**
	 * All query fields are stored before initMessageHandler and sendRequest, since buildParams and
	 * shouldAttachShareText read them; pagination must not be null. Returns the transfer id.
	 */
	public int requestUserRankList(NdPagination pagination, String leaderBoardId, String userUin, int subType, int type , Context context,
			NdCallbackListener<NdRankPageList<NdUserRankInfo>> listener) {
		this.pagination = pagination;
		this.leaderBoardId = leaderBoardId;
		this.userUin = userUin;
		this.subType = subType;
		this.type = type;
		this.context = context;
		this.listener = listener;
		initMessageHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
