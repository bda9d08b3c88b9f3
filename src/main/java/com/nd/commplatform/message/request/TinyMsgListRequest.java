/*
 * Fetches one page of short messages exchanged with a friend uin and delivers them as an
 * NdPageList. start stores the uin and pagination, wires a new MessageHandler to this instance and
 * posts a packet with FriendUin, PageNo and PageSize. The transfer id in requestId keys the
 * receive buffer in pendingRequests. On completion, handleResponse cancels the transfer and, for
 * result code 0, parseMsgList fills the page from MsgList and TotalCount. Every other outcome
 * delivers an empty page carrying the requested pagination: -3 for an empty or invalid body, -2
 * for connection or processing errors.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdTinyMsgInfo;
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

public class TinyMsgListRequest extends BaseRequest {
	/**
	 * Receive buffer per transfer id, removed by cancelRequest.
	 */
	private HashMap <Integer, BufferData> pendingRequests = new HashMap<Integer, BufferData>();
	private final short serviceCode = 413;
	
	private String friendUin;
	private NdPagination pagination;
	private ResponseParser response;
	private MessageHandler handler;
	private int requestId;
	
	/**
	 * The buffer is looked up before cancelRequest removes it, otherwise the lookup would return
	 * null.
	 */
	private void handleResponse(int msid) {
		BufferData bufferData = pendingRequests.get(msid);
		cancelRequest();

		if (bufferData.getByteBuffer() == null
				|| bufferData.getByteBuffer().length == 0) {
			deliverResult(-3, newPageList());
			return;
		}

		response = new ResponseParser(bufferData.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, newPageList());
			return;
		}

		// Only code 0 leads to parsing, which delivers by itself. Code 2 also clears the
		// SessionState login flag and session id, then delivers an empty page like any other
		// non-zero code.
		int StatusCode = response.getResultCode();
		switch (StatusCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseMsgList(StatusCode);
			break;
		case 2:
			Logger.error(tag, "this error code is " + StatusCode, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(StatusCode, newPageList());
			break;
		default:
			Logger.error(tag, "this error code is " + StatusCode, context);
			deliverResult(StatusCode, newPageList());
			break;
		}
	}
	
	/**
	 * Each entry's uin is read from its own Uin field. An entry missing any of MsgId, Uin, Content
	 * or SendTime is printed and skipped, so four entries with one lacking SendTime yield three
	 * items.
	 */
	private void parseMsgList(int StatusCode) {
		List<NdTinyMsgInfo> list = new ArrayList<NdTinyMsgInfo>();
		JSONArray ja = response.getJSONArray("MsgList");
		if(ja != null && ja.length()>0) {
			int len = ja.length();
			for(int i = 0; i < len; i++) {
				try {
					JSONObject tempObj = ja.getJSONObject(i);
					NdTinyMsgInfo msgInfo = new NdTinyMsgInfo();
					msgInfo.setMsgId(tempObj.getString("MsgId"));
					msgInfo.setUin(tempObj.getString("Uin"));
					NdMsgContent content = new NdMsgContent();
					content.setContent(tempObj.getString("Content"));
					msgInfo.setMsgContent(content);
					msgInfo.setSendTime(tempObj.getString("SendTime"));
					list.add(msgInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A null or blank TotalCount is replaced with 0 before parsing; "12" gives 12. The total
		// is kept as sent, even when some entries were skipped.
		String totalCount = response.getString("TotalCount");
		if(totalCount == null || totalCount.trim().equals("".trim())) {
			totalCount = "0";
		}
		NdPageList pl = newPageList();
		pl.setList(list);
		pl.setTotalCount(Integer.parseInt(totalCount));
		deliverResult(StatusCode, pl);
	}
	
	/**
	 * Page number and size come from the pagination stored by start.
	 */
	private HashMap<String, String> buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap<String, String> paramsList = new ParamMap<String, String>();

		paramsList.addParam("FriendUin", friendUin);
		paramsList.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
		paramsList.addParam("PageSize", String.valueOf(pagination.getPageSize()));
		return paramsList;
	}
	
	/**
	 * Every page delivered, on success or failure, is created here so it carries the requested
	 * pagination.
	 */
	private NdPageList newPageList() {
		NdPageList pl = new NdPageList();
		pl.setPagination(pagination);
		return pl;
	}

	/**
	 * Events for other entity ids are ignored. A nonzero connect or process error cancels the
	 * transfer and delivers -2 with an empty page. Completion always goes to handleResponse.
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
					deliverResult(-2, newPageList());
				}
			}
		});

		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			public void onProcessError(int entityId, int error, Exception exception) {
				if (entityId == requestId && error != 0) {
					cancelRequest();
					deliverResult(-2, newPageList());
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
	 * The id from netPostGetData becomes requestId, which the listeners and cancelRequest rely on
	 * to address this transfer.
	 */
	private int sendRequest() {
		BufferData bufferToReceiveData = new BufferData();

		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl,
				encodeRequest(), bufferToReceiveData, null, handler, context);
		pendingRequests.put(requestId, bufferToReceiveData);
		return requestId;
	}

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
	 * The inputs are stored before registerListeners and sendRequest, because encoding and page
	 * building read them. Returns the transfer id.
	 */
	public int start(String friendUin, NdPagination pagination, Context context, 
			NdCallbackListener listener) {
		this.friendUin = friendUin;
		this.pagination = pagination;
		this.context = context;
		this.listener = listener;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
