/*
 * Looks up users by user name, one page at a time, and delivers an NdPageList of
 * NdStrangerUserInfo to a callback listener. searchByName sets the name, find type and page
 * settings, wires a MessageHandler and posts the request; the transfer id keys the buffer that the
 * completion callback reads. handleResponse validates the buffer and the result code, and
 * parseUserList reads TotalCount and the semicolon-separated UserList into user records. Each
 * delivered result carries a page list whose pagination echoes the stored page number and size.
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
 * 按UserName查找用户信息
 */
@SuppressWarnings("unused")
public class FindUserByNameRequest extends BaseRequest {

	private String userName;
	/**
	 * Defaults to "1" and is replaced only by a non-blank argument to searchByName.
	 */
	private String findType = "1";
	/**
	 * Starts at 1; searchByName leaves it unchanged when given a page number below 1.
	 */
	private int pageNo = 1;
	private int pageSize;

	private int requestId;

	private final short serviceId = 0x012F;

	private ResponseParser parser;

	private HashMap<Integer, BufferData> responseBuffers = new HashMap<Integer, BufferData>();

	private MessageHandler handler;

	private void handleResponse(int requestId) {

		// Fetched before cancelRequest, which removes the entry from the map.
		BufferData bufferData = responseBuffers.get(requestId);

		cancelRequest();

		if (bufferData.getByteBuffer() == null || bufferData.getByteBuffer().length == 0) {

			// -3 marks empty or unparseable data; the page list then holds only pagination.
			deliverResult(-3, createPageList());
			return;
		}

		parser = new ResponseParser(bufferData.getByteBuffer());

		if (!parser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, createPageList());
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

		NdPageList<NdStrangerUserInfo> userInfoPageList = createPageList();

		String totalCount = parser
				.getString("TotalCount");

		if (null == totalCount || totalCount.trim().equals("".trim())) {
			totalCount = "0";
		}

		// A blank TotalCount is read as 0, and a zero total leaves the user list empty even when
		// UserList has entries.
		userInfoPageList.setTotalCount(Integer.parseInt(totalCount));
		// 解析出用户信息
		List<NdStrangerUserInfo> userInfoList = new ArrayList<NdStrangerUserInfo>();

		String list = parser.getString("UserList");

		if (list != null) {
			// Each record holds comma-separated fields; for example "12,Bo,2,P,C,25,y,0" gives uin
			// 12, nickname Bo, Female, province P, city C, age 25, checksum y and online status 0.
			String[] users = list.split(";");

			if (users != null && users.length > 0 && userInfoPageList.getTotalCount() != 0) {

				for (String user : users) {

					String[] props = user.split(",", -1);

					// Records with fewer than seven fields are skipped. Trailing empty fields are
					// kept, so an empty last field still counts.
					if (props.length < 7) {
						continue;
					}

					NdStrangerUserInfo userInfo = new NdStrangerUserInfo();

					NdBaseUserInfo baseUserInfo = new NdBaseUserInfo();

					baseUserInfo.setUin(props[0]);

					baseUserInfo.setCheckSum(props[6]);

					baseUserInfo.setNickName(props[1]);
					userInfo.setBaseUserInfo(baseUserInfo);

					// "1" maps to Male and "2" to Female; any other code stays NdSex.NULL.
					NdSex sex = NdSex.NULL;
					if (props[2].equals("1")) {
						sex = NdSex.Male;
					} else if (props[2].equals("2")) {
						sex = NdSex.Female;
					}
					userInfo.setSex(sex);

					userInfo.setProvince(props[3]);
					userInfo.setCity(props[4]);
					// A blank age field, as in
					// "7,Ann,2,P,C,,x", is read as 0.
					String age = props[5];
					if (age.trim().length() == 0) {
						age = "0";
					}
					userInfo.setAge(Integer.parseInt(age));

					if (props.length > 7) {
						// The optional eighth field is the online status, and a blank one reads as
						// 0.
						String vip = props[7];
						if (null == vip || vip.trim().length()==0) {
							vip = "0";
						}
						userInfo.setOnlineStatus(Integer.parseInt(vip));
					}

					userInfoList.add(userInfo);
				}
			}
		}
		userInfoPageList.setList(userInfoList);

		deliverResult(resultCode, userInfoPageList);
	}

	private HashMap<String, String> buildParams() {

		Logger.debug("TAG", "Set request parameters!", context);

		ParamMap paramMap = new ParamMap();

		// UserName, PageNo, PageSize and FindType are put on every request.
		paramMap.putParam("UserName", userName);

		paramMap.putParam("PageNo", String.valueOf(pageNo));

		paramMap.putParam("PageSize", String.valueOf(pageSize));

		paramMap.putParam("FindType", findType);

		return paramMap;
	}

	/**
	 * Builds the pagination from the stored pageNo and pageSize for both success and failure
	 * results.
	 */
	private NdPageList<NdStrangerUserInfo> createPageList() {
		NdPageList<NdStrangerUserInfo> pageList = new NdPageList<NdStrangerUserInfo>();

		NdPagination pagination = new NdPagination();

		pagination.setPageIndex(pageNo);

		pagination.setPageSize(pageSize);

		pageList.setPagination(pagination);

		return pageList;
	}

	private void setupHandler() {
		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int dataLength) {
				if (requestId == FindUserByNameRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int responseCode) {
				// A non-zero response code on connect cancels the transfer and reports -2.
				if (responseCode != 0
						&& requestId == FindUserByNameRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, createPageList());
				}
			}
		});
		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int errorCode, Exception e) {
				// Transfer errors with a non-zero code for the current request also report -2.
				if (requestId == FindUserByNameRequest.this.requestId
						&& errorCode != 0) {
					cancelRequest();
					deliverResult(-2, createPageList());
				}
			}
		});
	}

	private byte[] buildBody() {
		PacketBuilder packetBuilder = new PacketBuilder((byte) 1,
				serviceId, context);
		HashMap<String, String> paramMap = buildParams();
		byte[] data = packetBuilder.buildWithParams(paramMap);
		return data;
	}

	private int sendRequest() {
		BufferData bufferData = new BufferData();
		// The handler set up earlier receives the callbacks for this post.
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

	public int searchByName(String userName, String findType, int pageNo, int pageSize,
			Context context, NdCallbackListener listener) {

		// A null or blank find type keeps the current value, which starts as "1".
		if (findType != null && !findType.trim().equals("".trim())) {
			this.findType = findType;
		}

		this.userName = userName;

		if (pageNo >= 1) {
			this.pageNo = pageNo;
		}
		// Sent as given; no lower bound is applied to the page size.
		this.pageSize = pageSize;

		this.context = context;

		this.listener = listener;

		setupHandler();

		Logger.debug(tag, "begin request data!", context);

		// Returns the transfer's request id; the page list arrives later through the listener.
		return sendRequest();
	}

}
