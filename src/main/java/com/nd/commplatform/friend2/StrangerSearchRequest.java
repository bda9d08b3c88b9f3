/*
 * Requests one page of strangers for an app id and delivers an NdPageList of NdStrangerUserInfo to
 * the listener. searchStrangers stores the caller's NdPagination and app id, wires a
 * MessageHandler and posts AppId, PageNo and PageSize read from that pagination; the transfer id
 * keys the response buffer. handleResponse validates the buffer and the result code, then
 * parseUserList reads the semicolon-separated UserList and TotalCount. Unlike the name and
 * criteria searches, this one keeps parsed users whatever TotalCount says.
 */
package com.nd.commplatform.friend2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 陌生人查找
 */
public class StrangerSearchRequest extends BaseRequest {

	/**
	 * Set by searchStrangers; it supplies PageNo and PageSize and is set on each result page list,
	 * so it must be non-null before a send.
	 */
	private NdPagination pagination;
	private String appId;

	private int requestId;

	private final short serviceId = 0x014F;

	private ResponseParser parser;

	/**
	 * Maps a request id to the buffer the transfer fills; an entry is added on send and removed on
	 * cancel.
	 */
	private HashMap<Integer, BufferData> responseBuffers = new HashMap<Integer, BufferData>();

	private MessageHandler handler;

	@SuppressWarnings("unused")
	private void handleResponse(int requestId) {

		// Fetched first because cancelRequest removes the entry from the map.
		BufferData bufferData = responseBuffers.get(requestId);

		cancelRequest();

		if (bufferData.getByteBuffer() == null
				|| bufferData.getByteBuffer().length == 0) {

			// -3 marks empty or invalid data; the page list holds only the caller's pagination.
			deliverResult(-3, 
					createPageList());
			return;
		}

		parser = new ResponseParser(bufferData.getByteBuffer());

		if (!parser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, 
					createPageList());
			return;
		}

		int resultCode = parser.getResultCode();

		switch (resultCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseUserList(resultCode);
			break;

		case 2:
			Logger.error(tag, "this error code is " + resultCode, context);
			// Code 2 clears the static session fields before the code is passed on.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(resultCode, createPageList());
			break;

		default:
			// 其余错误码都使用默认值
			Logger.error(tag, "this error code is " + resultCode, context);
			deliverResult(resultCode, createPageList());
			break;

		}

	}

	private void parseUserList(int resultCode) {

		List<NdStrangerUserInfo> userList = new ArrayList<NdStrangerUserInfo>();

		String list = parser.getString("UserList");

		if (list != null) {
			// Records are split on ";" and fields on ","; for example "7,Ann,1,P,C,30,x" gives uin
			// 7, nickname Ann, Male, province P, city C, age 30 and checksum x, with no online
			// status.
			String[] users = list.split(";");

			if (users != null && users.length > 0) {

				for (String user : users) {

					String[] props = user.split(",", -1);
					// Records with fewer than seven fields are skipped without notice. Trailing empty
					// fields are kept, so a record ending in an empty checksum, such as
					// "7,Ann,2,P,C,30,", counts as seven fields.
					if (props.length < 7) {
						continue;
					}

					NdStrangerUserInfo userInfo = new NdStrangerUserInfo();

					NdBaseUserInfo baseUserInfo = new NdBaseUserInfo();

					baseUserInfo.setUin(props[0]);

					baseUserInfo.setNickName(props[1]);

					baseUserInfo.setCheckSum(props[6]);

					userInfo.setBaseUserInfo(baseUserInfo);

					String sex = props[2];

					// "1" maps to Male and "2" to Female; any other value stays NdSex.NULL.
					NdSex userSex = NdSex.NULL;
					if (sex != null) {
						if (sex.equals("1")) {
							userSex = NdSex.Male;
						} else if (sex.equals("2")) {
							userSex = NdSex.Female;
						}
					}
					userInfo.setSex(userSex);

					userInfo.setProvince(props[3]);

					userInfo.setCity(props[4]);
					
					String age = props[5];
					// A blank age field is read as 0.
					if (age == null || age.trim().equals("".trim())) {
						age = "0";
					}
					userInfo.setAge(Integer.parseInt(age));
					/**
					 * 如果有在线状态，解析
					 */
					if (props.length > 7) {
						// The optional eighth field is the online status, and a blank one reads as
						// 0.
						String vip = props[7];
						if (null == vip || vip.trim().length()==0) {
							vip = "0";
						}
						userInfo.setOnlineStatus(Integer.parseInt(vip));
					}

					userList.add(userInfo);
				}
			}
		}

		// TotalCount is read after the list and does not filter it; a missing or blank value
		// counts as 0.
		String count = parser.getString("TotalCount");

		if (null == count || count.trim().equals("".trim())) {
			count = "0";
		}

		NdPageList<NdStrangerUserInfo> pageList = createPageList();

		pageList.setList(userList);
		pageList.setTotalCount(Integer.parseInt(count));

		deliverResult(resultCode, pageList);

	}

	private HashMap<String, String> buildParams() {

		Logger.debug("TAG", "Set request parameters!", context);

		ParamMap paramMap = new ParamMap();

		// PageNo and PageSize come from the stored pagination's page index and size.
		paramMap.putParam("AppId", appId);

		paramMap.putParam("PageNo", String
				.valueOf(pagination.getPageIndex()));

		paramMap.putParam("PageSize", String
				.valueOf(pagination.getPageSize()));

		return paramMap;
	}

	@SuppressWarnings("unchecked")
	private NdPageList createPageList() {
		// Raw type, hence the unchecked warning; setPagination receives the stored pagination from
		// searchStrangers.
		NdPageList pageList = new NdPageList();

		pageList.setPagination(pagination);

		return pageList;
	}

	private void setupHandler() {
		handler = new MessageHandler();
		handler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					@Override
					public void onProcessComplete(int requestId, int dataLength) {
						if (requestId == StrangerSearchRequest.this.requestId) {
							handleResponse(requestId);
						}
					}
				});
		handler
				.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
					@Override
					public void onBuildConnect(int requestId, int responseCode) {
						// A non-zero response code on connect cancels the transfer and reports -2.
						if (responseCode != 0
								&& requestId == StrangerSearchRequest.this.requestId) {
							cancelRequest();
							deliverResult(-2,
									createPageList());
						}
					}
				});
		handler
				.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
					@Override
					public void onProcessError(int requestId, int errorCode,
							Exception e) {
						// Transfer errors with a non-zero code for the current request also report
						// -2.
						if (requestId == StrangerSearchRequest.this.requestId
								&& errorCode != 0) {
							cancelRequest();
							deliverResult(-2,
									createPageList());
						}
					}
				});
	}

	private byte[] buildBody() {
		PacketBuilder packetBuilder = new PacketBuilder(
				(byte) 0, serviceId, context);
		HashMap<String, String> paramMap = buildParams();
		byte[] data = packetBuilder.buildWithParams(paramMap);
		return data;
	}

	private int sendRequest() {
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.serverUrl, buildBody(), bufferData, null, handler,
				context);
		responseBuffers.put(requestId, bufferData);
		return requestId;
	}

	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance()
					.netCancelTransfer(requestId, handler);
			responseBuffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int searchStrangers(NdPagination pagination, String appId,
			Context context, NdCallbackListener<NdPageList<NdStrangerUserInfo>> listener) {

		this.pagination = pagination;

		this.appId = appId;

		this.context = context;

		this.listener = listener;

		setupHandler();

		Logger.debug(tag, "begin request data!", context);

		// Returns the transfer's request id; the page list arrives later through the listener.
		return sendRequest();
	}

}
