/*
 * Searches for users by age range, sex, province and city, one page at a time, and delivers an
 * NdPageList of NdStrangerUserInfo to a callback listener. searchByCriteria stores the criteria
 * and page settings, wires a MessageHandler and posts the request; the transfer id keys the buffer
 * that the completion callback later reads. handleResponse checks the buffer and the result code,
 * and parseUserList turns the semicolon-separated UserList into user records. Each result passed
 * to deliverResult carries a page list whose pagination echoes the requested page number and size.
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
 * 查找陌生人,按条件搜索
 */
@SuppressWarnings("unused")
public class FindUserByCriteriaRequest extends BaseRequest {

	private String ageBegin;
	private String ageEnd;

	private String sex;

	private String province;

	private String city;

	/**
	 * pageNo starts at 1, and a passed value below 1 is stored as 1.
	 */
	private int pageNo = 1;

	/**
	 * Sent as given; no lower bound is applied to the page size.
	 */
	private int pageSize;

	private int requestId;

	private final short serviceId = 0x0130;

	private ResponseParser parser;

	/**
	 * Maps a request id to the buffer the transfer fills; entries are removed on cancel or before
	 * the next send.
	 */
	private HashMap<Integer, BufferData> responseBuffers = new HashMap<Integer, BufferData>();

	private MessageHandler handler;

	private void handleResponse(int requestId) {

		BufferData bufferData = responseBuffers.get(requestId);

		// The buffer is fetched first because cancelRequest removes it from the map.
		cancelRequest();

		if (bufferData.getByteBuffer() == null|| bufferData.getByteBuffer().length == 0) {
			// On failure the page list carries only pagination, with no users and no total count
			// set.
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
			// Result code 2 clears the static session fields, so the logout is visible outside
			// this request.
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

		NdPageList<NdStrangerUserInfo> pageList = createPageList();
		String count = parser.getString("TotalCount");

		if (count == null || count.trim().equals("")) {
			count = "0";
		}
		// A missing or blank TotalCount counts as 0, and a zero total leaves the user list empty
		// even when UserList has entries.
		pageList.setTotalCount(Integer.parseInt(count));

		List<NdStrangerUserInfo> userList = new ArrayList<NdStrangerUserInfo>();

		String list = parser.getString("UserList");

		if (list != null) {

			// Records are split on ";" and fields on ","; for example "7,Ann,1,P,C,30,x,1" gives
			// uin 7, nickname Ann, Male, province P, city C, age 30, checksum x and online status
			// 1.
			String[] users = list.split(";");

			if (users != null && users.length > 0 && pageList.getTotalCount() != 0) {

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

					baseUserInfo.setNickName(props[1]);

					baseUserInfo.setCheckSum(props[6]);

					userInfo.setBaseUserInfo(baseUserInfo);

					// Sex code "1" maps to Male and "2" to Female; any other value stays
					// NdSex.NULL.
					NdSex userSex = NdSex.NULL;
					if (props[2].equals("1")) {
						userSex = NdSex.Male;
					} else if (props[2].equals("2")) {
						userSex = NdSex.Female;
					}
					userInfo.setSex(userSex);

					userInfo.setProvince(props[3]);

					userInfo.setCity(props[4]);

					// A blank age field is read as 0.
					String age = props[5];
					if (age.trim().length() == 0) {
						age = "0";
					}
					userInfo.setAge(Integer.parseInt(age));
					/**
					 * 如果有在线状态，解析
					 */
					if (props.length > 7) {
						// An eighth field, when present, is the online status, and a blank one
						// reads as 0.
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

		// The list is set even when no record was kept.
		pageList.setList(userList);

		deliverResult(resultCode, pageList);
	}

	private HashMap<String, String> buildParams() {

		Logger.debug("TAG", "Set request parameters!", context);

		ParamMap paramMap = new ParamMap();

		paramMap.putParam("AgeBegin", ageBegin);

		paramMap.putParam("AgeEnd", ageEnd);

		paramMap.putParam("Sex", sex);

		// Province and City are sent only when non-blank, while AgeBegin, AgeEnd and Sex are put
		// on every request.
		if (province != null && province.trim().length() != 0) {
			paramMap.putParam("Province", province);
		}
		if (city != null && city.trim().length() != 0) {
			paramMap.putParam("City", city);
		}
		paramMap.putParam("PageNo", String.valueOf(pageNo));

		paramMap.putParam("PageSize", String.valueOf(pageSize));

		return paramMap;
	}

	/**
	 * Pagination is filled from the stored pageNo and pageSize, so each result reports the page
	 * that was asked for.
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
				if (requestId == FindUserByCriteriaRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int responseCode) {
				// A non-zero response code on connect counts as failure: the transfer is cancelled
				// and -2 delivered.
				if (responseCode != 0
						&& requestId == FindUserByCriteriaRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, createPageList());
				}
			}
		});
		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int errorCode, Exception e) {
				// Transfer errors with a non-zero code for the current request also end in -2.
				if (requestId == FindUserByCriteriaRequest.this.requestId
						&& errorCode != 0) {
					cancelRequest();
					deliverResult(-2, createPageList());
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
		// Drops any buffer left from an earlier send on this instance before requestId is
		// overwritten.
		responseBuffers.remove(requestId);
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

	/**
	 * Ages and sex are passed as strings and sent unchanged; the return value is the transfer's
	 * request id.
	 */
	public int searchByCriteria(String ageStart, String ageEnd, String sex, String province,
			String city, int pageNo, int pageSize, Context context,
			NdCallbackListener listener) {

		this.ageBegin = ageStart;
		this.ageEnd = ageEnd;
		this.sex = sex;

		this.province = province;

		this.city = city;

		// A value of 1 or less requests the first page.
		this.pageNo = pageNo > 1 ? pageNo : 1;
		this.pageSize = pageSize;

		this.context = context;

		this.listener = listener;

		setupHandler();

		Logger.debug(tag, "begin request data!", context);

		return sendRequest();
	}

}
