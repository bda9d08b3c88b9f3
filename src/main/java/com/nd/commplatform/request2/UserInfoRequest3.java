/*
 * Fetches profile data for a list of user ids. queryUserInfo stores the ids and three yes/no
 * flags, sets up the transfer callbacks, and posts a packet whose body holds the ids joined by
 * commas and each flag as "1" or "0". On code 0, parseUserList turns the UserList JSON array into
 * NdUserInfo objects and passes the list to the listener. Code 2 clears the session in
 * SessionState. Other codes, empty or invalid replies (-3) and transport failures (-2) are
 * reported with null data.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest3 extends BaseRequest {
	private int requestId;
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	/**
	 * Command code placed in the packet header by buildRequestBytes.
	 */
	private final short commandCode = 20;
	private ResponseParser response;
	private List<String> uinList;
	/**
	 * These three flags default to true, but queryUserInfo overwrites all of them before each
	 * send.
	 */
	private boolean getBaseInfo = true;
	private boolean getPoint = true;
	private boolean getEmotion = true;

	private MessageHandler messageHandler;

	private void onResponse(int handle) {
		BufferData bufferData = pendingData.get(handle);
		// The buffer is fetched before cancelling because cancelRequest removes it from
		// pendingData.
		cancelRequest();
		if (bufferData.getByteBuffer() == null
				|| bufferData.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(bufferData.getByteBuffer());
		if (!response.isValid()) {
			Logger.warn(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}

		int code = response.getCode();

		switch (code) {
		case 0:
			Logger.info(tag, "success request data!", context);
			parseUserList(code);
			break;
		case 2:
			Logger.warn(tag, "this error code is " + code, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(code, null);
			break;
		default:
			Logger.warn(tag, "this error code is " + code, context);
			deliverResult(code, null);
			break;
		}
	}

	private void parseUserList(int code) {
		List<NdUserInfo> userList = new ArrayList<NdUserInfo>();
		// A missing or empty array still delivers the code, with an empty list rather than null.
		JSONArray userArray = response.getJsonArray("UserList");
		if (userArray != null && userArray.length() > 0) {
			int userCount = userArray.length();
			for (int i = 0; i < userCount; i++) {
				try {
					JSONObject user = userArray.getJSONObject(i);
					NdUserInfo ndUserInfo = new NdUserInfo();

					// Without a Uin in the entry, the id at the same position in uinList is used.
					// A null or shorter uinList throws here with an exception that is not a
					// JSONException, so the catch below does not handle it.
					if (user.has("Uin")) {
						ndUserInfo.setUin(user.getString("Uin"));
					} else {
						ndUserInfo.setUin(uinList.get(i));
					}

					if (user.has("NickName")) {
						ndUserInfo.setNickName(user
								.getString("NickName"));
					}
					if (user.has("BornYear")) {
						ndUserInfo.setBornYear(user
								.getString("BornYear"));
					}
					if (user.has("BornMonth")) {
						ndUserInfo.setBornMonth(user
								.getString("BornMonth"));
					}
					if (user.has("BornDay")) {
						ndUserInfo.setBornDay(user
								.getString("BornDay"));
					}
					// "1" maps to Male, "2" to Female, and anything else to NdSex.NULL. If the key
					// is absent, setSex is not called at all.
					if (user.has("Sex")) {
						String sex = user.getString("Sex");
						NdSex ndSex = NdSex.NULL;
						if (sex != null) {
							if (sex.equals("1")) {
								ndSex = NdSex.Male;
							} else if (sex.equals("2")) {
								ndSex = NdSex.Female;
							}
						}
						ndUserInfo.setSex(ndSex);
					}
					if (user.has("Province")) {
						ndUserInfo.setProvince(user
								.getString("Province"));
					}
					if (user.has("City")) {
						ndUserInfo.setCity(user.getString("City"));
					}
					if (user.has("TrueName")) {
						ndUserInfo.setTrueName(user
								.getString("TrueName"));
					}
					if (user.has("Point")) {
						ndUserInfo.setPoint(user.getString("Point"));
					}
					if (user.has("Emotion")) {
						ndUserInfo.setEmotion(user
								.getString("Emotion"));
					}
					if (user.has("CheckSum")) {
						ndUserInfo.setCheckSum(user
								.getString("CheckSum"));
					}
					userList.add(ndUserInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		deliverResult(code, userList);
	}

	private HashMap<String, String> buildRequestParams() {
		Logger.info("TAG", "Set request parameters!", context);
		ParamMap paramMap = new ParamMap();
		// Stays empty when uinList is null or empty.
		String uinListString = "".trim();
		if (uinList != null) {
			StringBuffer sb = new StringBuffer("".trim());
			for (String uinItem : uinList) {
				sb.append(uinItem);
				sb.append(",");
			}
			// Drops the trailing comma: ids a and b build "a,b,", which is cut to "a,b".
			if (sb.length() > 0) {
				uinListString = sb.substring(0, sb.length() - 1);
			}
		}
		paramMap.putParam("UinList", uinListString);
		// Each flag is sent as "1" for true and "0" for false.
		paramMap.putParam("GetBaseInfo", getBaseInfo ? "1" : "0");
		paramMap.putParam("GetPoint", getPoint ? "1" : "0");
		paramMap.putParam("GetEmotion", getEmotion ? "1" : "0");
		return paramMap;
	}

	private void setupMessageHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			public void onProcessComplete(int transId, int bitmapDataLengthWhenGif) {
				// Only callbacks for the current transfer id are handled; others are ignored.
				if (transId == requestId)
				{
					onResponse(transId);
				}
			}
		});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			public void onBuildConnect(int transId, int obj) {
				if (obj != 0
						&& transId == requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});

		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

			public void onProcessError(int transId, int responseCode,
					Exception exception) {
				if (transId == requestId && responseCode != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private byte[] buildRequestBytes() {
		PacketBuilder builder = new PacketBuilder(
				(byte) 0, commandCode, context);
		return builder.buildWithParams(buildRequestParams());
	}

	private int sendRequest() {
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.baseUrl,
				buildRequestBytes(), bufferData, null, messageHandler,
				context);

		pendingData.put(requestId, bufferData);

		return requestId;
	}

	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId,
					messageHandler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int queryUserInfo(List<String> uinList, boolean isGetBaseInfo, boolean isGetPoint, boolean isGetEmotion, Context context, NdCallbackListener<List<NdUserInfo>> listener) {
		this.uinList = uinList;
		this.getBaseInfo = isGetBaseInfo;
		this.getPoint = isGetPoint;
		this.getEmotion = isGetEmotion;
		this.context = context;
		this.listener = listener;
		setupMessageHandler();
		Logger.info(tag, "begin request data!", context);
		// Returns the transfer id; the user list arrives later through the listener.
		return sendRequest();
	}
}
