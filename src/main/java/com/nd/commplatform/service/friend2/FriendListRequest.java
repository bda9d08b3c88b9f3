/*
 * Fetches one page of the current user's friend list and passes it to the listener as a page list.
 * fetchFriendList stores the pagination, listener and context, builds a new MessageHandler, and
 * posts PageNo and PageSize with command 0x0135 to ServerConfig.friendUrl. Unlike a null-data
 * design, every path here, including errors, delivers a page list that carries the pagination; on
 * failure its list is empty. On success, FriendList is a string of records separated by ';', with
 * fields separated by ','. These are turned into NdStrangerUserInfo entries, and TotalCount
 * becomes the page total.
 */
package com.nd.commplatform.service.friend2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友列表请求
 */
public class FriendListRequest extends BaseRequest {

	private final short commandId = (short) 0x0135;
	// 请求的参数：
	private NdPagination pagination;

	/**
	 * Holds the reply buffer for each request id until the reply or an error cancels it.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private int requestId;
	private MessageHandler messageHandler;
	private ResponseParser response;

	/**
	 * 请求好友列表
	 *
	 * @param pagination  分页信息
	 * @param context     上下文信息
	 * @param listener    执行结果回调接口
	 * @return            请求标识
	 */
	public int fetchFriendList(NdPagination pagination, Context context,
			NdCallbackListener listener) {

		this.pagination = pagination;
		this.context = context;
		this.listener = listener;

		setupListeners();

		Logger.info(tag, "begin request data!", context);

		return sendRequest();
	}

	private void onResponse(int headId) {
		// The buffer is taken before cancelRequest removes its entry.
		BufferData bd = pendingData.get(headId);
		cancelRequest();

		if (null == bd.getByteBuffer() || bd.getByteBuffer().length == 0) {
			// Even on failure the listener receives a page list with the pagination but no
			// entries.
			deliverResult(-3, createPageList());
			return;
		}

		response = new ResponseParser(bd.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);

			deliverResult(-3, createPageList());
			return;
		}

		int errorCode = response.getResultCode();// 错误状态码
		switch (errorCode) {
		case 0: // 请求成功
			Logger.info(tag, "success request data!", context);

			// Only code 0 is parsed, and that 0 becomes the delivered code.
			parseFriendList(errorCode);
			break;
		case 2: // 需要重新登录
			Logger.error(tag, "this error code is " + errorCode, context);

			// 状态不正确需要重新登录
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(errorCode, createPageList());
			break;
		default: // 其他的错误代码直接返回给上层应用
			Logger.error(tag, "this error code is " + errorCode, context);

			deliverResult(errorCode, createPageList());
			break;
		}
	}

	// 解析获得好友列表
	private void parseFriendList(int errorCode) {
		// 初始化好友列表
		List<NdStrangerUserInfo> userList = new ArrayList<NdStrangerUserInfo>();
		
		// A missing FriendList gives an empty list, and the request still succeeds.
		String friendList = response.getString("FriendList");
		if (null != friendList) {
			String[] userStr = friendList.split(";");
			if (null != userStr && userStr.length > 0) {
				for (String user : userStr) {
					// A record with no comma is skipped.
					if (-1 == user.indexOf(","))
						continue;

					// The limit of -1 keeps empty trailing fields. For example,
					// "123,Bob,1,,,,abc," yields 8 fields, and the last one is empty.
					String[] property = user.split(",", -1);// UIN,NickName,Gender,Province,City,Age,CheckSum,OnlineStatus
					// A record needs at least 7 fields, up to the checksum. Shorter ones are
					// dropped.
					if (property.length < 7)
						continue;

					NdStrangerUserInfo userInfo = new NdStrangerUserInfo();

					NdBaseUserInfo basicInfo = new NdBaseUserInfo();

					basicInfo.setUin(property[0]);
					basicInfo.setNickName(property[1]);
					basicInfo.setCheckSum(property[6]);
					userInfo.setBaseUserInfo(basicInfo);

					String ndSex = property[2]; // 性别
					// "1" maps to Male and "2" maps to Female. Any other value, including an empty
					// field, maps to NdSex.NULL.
					NdSex enumSex = NdSex.NULL;
					if (null != ndSex) {
						if (ndSex.equals("1")) {
							enumSex = NdSex.Male;
						} else if (ndSex.equals("2")) {
							enumSex = NdSex.Female;
						}
					}
					userInfo.setSex(enumSex); // 用户的性别
					userInfo.setProvince(property[3]);
					userInfo.setCity(property[4]);

					// 年龄
					String age = property[5];
					// A blank age becomes 0. Any other value must be decimal digits.
					if (null == age || age.trim().equals("".trim())) {
						age = "0";
					}
					userInfo.setAge(Integer.parseInt(age));

					// 在线状态
					if (property.length >= 8) {
						String status = property[7];
						if (null == status || status.trim().length() == 0) {
							status = "0";
						}
						userInfo.setOnlineStatus(Integer.parseInt(status));
					}

					// 添加到列表中去
					userList.add(userInfo);
				}
			}
		}

		// 获得好友总数
		String Totalcount = response.getString("TotalCount");
		// A missing or blank TotalCount becomes 0.
		if (null == Totalcount || Totalcount.trim().equals("".trim())) {
			Totalcount = "0";
		}

		NdPageList<NdStrangerUserInfo> pageList = createPageList();
		pageList.setList(userList);
		pageList.setTotalCount(Integer.parseInt(Totalcount));

		deliverResult(errorCode, pageList);
	}

	// 组织提交的参数信息
	private HashMap<String, String> buildRequestParams() {

		Logger.info("TAG", "Set request parameters!", context);

		ParamMap paramList = new ParamMap();

		// pagination is used without a null check, so the caller must supply one.
		paramList.add("PageNo", String.valueOf(pagination.getPageIndex())); // No
																			// of
																			// request
																			// pages
		paramList.add("PageSize", String.valueOf(pagination.getPageSize())); // Page
																			// size

		return paramList;
	}

	/**
	 * Builds the empty page list used on every error path. It is also the base for the successful
	 * result.
	 */
	private NdPageList<NdStrangerUserInfo> createPageList() {
		NdPageList<NdStrangerUserInfo> pageList = new NdPageList<NdStrangerUserInfo>();
		pageList.setPagination(pagination);
		return pageList;
	}

	private void setupListeners() {
		messageHandler = new MessageHandler();
		messageHandler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					// 返回接收成功通知
					@Override
					public void onProcessComplete(int headSequence, int state) {
						if (headSequence == requestId) {
							onResponse(headSequence);
						}
					}
				});
		messageHandler
				.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
					// 返回连接服务器消息
					@Override
					public void onBuildConnect(int headSequence, int state) {
						// State 0 means the connection succeeded. A non-zero state for the current
						// id fails the request with -2.
						if (state == 0)
							return;
						else if (headSequence == requestId) {
							cancelRequest();
							deliverResult(-2,
									createPageList());
							return;
						}
					}
				});
		messageHandler
				.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
					// 返回传输异常消息
					@Override
					public void onProcessError(int headSequence, int state, Exception e) {
						// Only errors for the current id with a non-zero state are reported.
						if (headSequence == requestId && state != 0) {
							cancelRequest();
							deliverResult(-2,
									createPageList());
						}
					}
				});
	}

	private byte[] buildRequestBody() {
		// buildWithParams builds the request from PageNo and PageSize only, under command 0x0135.
		PacketBuilder packet = new PacketBuilder((byte) 0, commandId, context);
		return packet.buildWithParams(buildRequestParams());
	}

	private int sendRequest() {
		BufferData bd = new BufferData();
		// requestId is overwritten here, so the listeners react only to this latest request.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.friendUrl, buildRequestBody(), bd, null, messageHandler,
				context);
		pendingData.put(requestId, bd);

		return requestId;
	}

	private void cancelRequest() {
		try {
			// Cancel failures are caught and printed, so the listener is still called afterward.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId,
					messageHandler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
