/*
 * Requests one page of system messages and delivers them as an NdPageList of NdSysMsgInfo. request
 * records the pagination, context and listener, installs a fresh MessageHandler, and posts PageNo
 * and PageSize to ServerConfig.serverUrl, keeping the transfer id in RequestID and the buffer in
 * allData. On completion, onReceivedAllData checks the packet, OnPacketReceived dispatches on the
 * result code, and parseSysMsgList fills the page from MsgList and TotalCount. Unlike a null
 * payload, every failure path here still delivers a page: it is empty but carries the caller's
 * pagination.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseAppInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSysMsgInfo;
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

/**
 * 获取系统信息列表
 * 
 */
public class SysMsgListRequest extends BaseRequest {
	private ResponseParser responseParser;
	/**
	 * Set by request. buildParams and createPageList both read it, including on the error paths.
	 */
	private NdPagination pagination;
	/**
	 * Events whose rid differs from this are ignored, so only the latest transfer is handled.
	 */
	private int RequestID;
	private MessageHandler messageHandler;
	private HashMap<Integer, BufferData> allData = new HashMap<Integer, BufferData>();
	private final short REQUEST_ACTION_ID = 0x01A5;

	public SysMsgListRequest() {
	}

	/**
	 * The buffer is fetched before cancelRequest drops it from allData. An empty body or an
	 * invalid packet yields -3 with an empty page.
	 */
	private void onReceivedAllData(int rid) {
		BufferData data = allData.get(rid);
		cancelRequest();

		if (data.getByteBuffer() == null || data.getByteBuffer().length == 0) {
			deliverResult(-3, createPageList());
			return;
		}
		responseParser = new ResponseParser(data.getByteBuffer());
		if (!responseParser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, createPageList());
			return;
		}
		int result = responseParser.getResultCode();
		OnPacketReceived(result);
	}

	/**
	 * Code 2 clears the shared login flag and session id. Every non-zero code still hands the
	 * listener an empty page rather than null.
	 */
	private void OnPacketReceived(int nResultCode) {
		switch (nResultCode) {
		case 0: {
			Logger.debug(tag, "success request data!", context);
			parseSysMsgList(nResultCode);
			break;
		}
		case 2: {
			Logger.error(tag, "this error code is " + nResultCode, context);
			// deliver 未登录
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(nResultCode, createPageList());
			break;
		}
		default: {
			Logger.error(tag, "this error code is " + nResultCode, context);
			// deliver 其中一个错误码
			deliverResult(nResultCode, createPageList());
			break;
		}
		}
	}

	/**
	 * Each MsgList element becomes an NdSysMsgInfo. Sender, AppId and CheckSum form its
	 * NdBaseAppInfo, and Content is wrapped in an NdMsgContent. An element with a missing field or
	 * a non-numeric State throws, is caught, and is skipped without stopping the loop.
	 */
	private void parseSysMsgList(int nRet) {
		List<NdSysMsgInfo> sysList = new ArrayList<NdSysMsgInfo>();
		JSONArray sysArray = responseParser.getArray("MsgList");
		if (sysArray != null && sysArray.length() > 0) {
			int len = sysArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject jobj = null;
				try {
					jobj = sysArray.getJSONObject(i);
					NdSysMsgInfo sysMsgInfo = new NdSysMsgInfo();
					sysMsgInfo.setMsgId(jobj.getString("MsgId"));

					NdBaseAppInfo appInfo = new NdBaseAppInfo();
					appInfo.setAppName(jobj.getString("Sender"));
					appInfo.setAppId(jobj.getInt("AppId"));
					appInfo.setCheckSum(jobj.getString("CheckSum"));
					sysMsgInfo.setAppInfo(appInfo);

					NdMsgContent msgContent = new NdMsgContent();
					msgContent.setContent(jobj.getString("Content"));
					sysMsgInfo.setMsgContent(msgContent);

					sysMsgInfo.setSendTime(jobj.getString("SendTime"));

					// A missing or blank State counts as 0. Any nonzero number sets the status to
					// true, so "3" gives true while "0" gives false.
					String state = jobj.getString("State");
					if (state == null || state.trim().equals(""))
						state = "0";
					sysMsgInfo.setStatus(Integer.parseInt(state) != 0);

					sysList.add(sysMsgInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		}
		// The total is the server's TotalCount, independent of how many entries parsed. A missing
		// or blank value becomes 0.
		String totalCount = responseParser.getString("TotalCount");
		if (totalCount == null || totalCount.trim().equals(""))
			totalCount = "0";

		NdPageList<NdSysMsgInfo> result = createPageList();
		result.setTotalCount(Integer.parseInt(totalCount));
		result.setList(sysList);
		deliverResult(nRet, result);
	}

	private HashMap<String, String> buildParams() {

		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		params.add("PageNo", String.valueOf(pagination.getPageIndex()));
		params.add("PageSize", String.valueOf(pagination.getPageSize()));
		return params;
	}

	/**
	 * A new page is built on each call, so every delivery gets its own instance.
	 */
	private NdPageList<NdSysMsgInfo> createPageList() {
		NdPageList<NdSysMsgInfo> ndPageList = new NdPageList<NdSysMsgInfo>();
		ndPageList.setPagination(pagination);
		return ndPageList;
	}

	/**
	 * A nonzero connect or processing status cancels the transfer and delivers -2 with an empty
	 * page. Completion is handled only for the current RequestID.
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
						deliverResult(-2, createPageList());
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
						deliverResult(-2, createPageList());
					}
				}
			}
		});

	}

	private byte[] buildRequestBytes() {
		PacketBuilder packetBuilder = new PacketBuilder((byte) 0, REQUEST_ACTION_ID, context);
		byte[] pack = packetBuilder.build(buildParams());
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
	 * pagination and context must be set before runRequest builds the packet, and listener must be
	 * set before any callback fires. Returns the transfer id.
	 */
	public int request(NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdSysMsgInfo>> listener) {
		this.pagination = pagination;
		this.context = context;
		this.listener = listener;
		initHandler();
		Logger.debug(tag, "begin request data!", context);
		return runRequest();
	}
}
