/*
 * Fetches one page of a user's achievements for an app and passes the parsed page to the caller's
 * listener. fetchAchievementList stores its arguments in fields, builds a new MessageHandler, then
 * posts a packet with command 0x01FF to ServerConfig.achievementUrl. The transfer fills a
 * BufferData that is kept in pendingData under the returned request id. When the handler reports
 * completion for that id, onResponse cancels the transfer, checks and parses the reply, and calls
 * deliverResult with a code and either a page list or null. Transport failures report -2, and
 * empty or invalid replies report -3.
 */
package com.nd.commplatform.achievement;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 请求网络数据
public class AchievementListRequest extends BaseRequest {

	// 请求的命令码
	private final short commandId = (short) 0x01FF;

	/**
	 * Sent to the server as the AppId parameter.
	 */
	private int appId;
	// 分页信息
	private NdPagination pagination;
	
	/**
	 * Sent to the server as the Uin parameter.
	 */
	private String userId;
	
	// 按请求标识保存应答数据
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	// 当前请求的标识
	private int requestId;
	// 同nd联网框架交互的处理句柄
	private MessageHandler messageHandler;
	// 用来解析回复的数据包
	private ResponseParser response;

	public AchievementListRequest() {
	}

	// 用户应答处理
	private void onResponse(int headId) {
		// The buffer is looked up before cancelRequest, because cancelRequest removes the entry
		// from pendingData and a later lookup would return null.
		BufferData bd = pendingData.get(headId);
		cancelRequest();

		// A missing or zero-length reply body is reported as -3 with no data.
		if (null == bd.getByteBuffer() || bd.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}
		// 解析回复包
		response = new ResponseParser(bd.getByteBuffer());
		// A body that ResponseParser rejects is also reported as -3, the same code as an empty
		// body.
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}

		int errorCode = response.getResultCode();

		switch (errorCode) {
		case 0: // 请求成功
			Logger.info(tag, "success request data!", context);
			// Only code 0 leads to parsing, and that 0 is passed on as the result code with the
			// page list.
			parseAchievements(errorCode);
			break;
		case 2: // 需要重新登陆
			Logger.error(tag, "this error code is " + errorCode, context);
			//状态不正确
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(errorCode, null);
			break;
		default: // 其他的错误代码直接返回给上层应用
			Logger.error(tag, "this error code is " + errorCode, context);
			deliverResult(errorCode, null);
			break;
		}
	}

	// 解析获得指定用户在指定游戏的成就列表
	private void parseAchievements(int errorCode) {
		// Each array entry is parsed in its own try block, so a bad entry is skipped and the rest
		// are still kept. JSONObject.getString throws when AchievementId, AchievementName or
		// Description is missing, so such an entry is left out.
		List<NdAppAchieveInfo> achieveList = new ArrayList<NdAppAchieveInfo>();

		JSONArray achArray =  response.getJsonArray("AchievementList");
		JSONObject temp = null;
		int len = 0;
		// A missing or empty AchievementList gives an empty list, but the request is still
		// reported as a success with its total.
		if (achArray != null && (len = achArray.length()) > 0) {
			for(int i = 0; i < len; ++i) {
				try {
					temp = achArray.getJSONObject(i);
					
					NdAppAchieveInfo achievement = new NdAppAchieveInfo();
					achievement.setAchievementId(temp.getString("AchievementId")); // 成就id
					achievement.setAchievementName(temp.getString("AchievementName")); // 成就名称
					achievement.setDescription(temp.getString("Description")); // 成就的描述信息
					if (temp.has("IsUnlock")) {
						// An entry counts as unlocked only when IsUnlock equals 1. For example, 0
						// or 2 gives false, and a value that is not a number throws, so that entry
						// is skipped.
						achievement.setIsUnlock(1 == temp.getInt("IsUnlock"));
					} else {
						achievement.setIsUnlock(false);
					}
					// The optional fields below are left unset on the info object when their keys
					// are absent.
					if (temp.has("DisplayText")) {
						achievement.setDisplayText(temp.getString("DisplayText"));
					}
					if (temp.has("UpdateTime")) {
						achievement.setUpdateTime(temp.getString("UpdateTime"));
					}
					
					if (temp.has("CheckSum")) {
						achievement.setCheckSum(temp.getString("CheckSum"));
					}
					
					if (temp.has("CurrentValue")) {
						achievement.setCurrentValue(temp.getString("CurrentValue"));
					}
					
					if (temp.has("CompletValue")) {
						achievement.setCompletValue(temp.getString("CompletValue"));
					}
					achieveList.add(achievement);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// 获得成就总数
		String totalCount = response.getString("TotalCount");
		// A missing or blank TotalCount becomes "0", so the next step parses 0. Any other value
		// must be decimal digits.
		if (null == totalCount || totalCount.trim().equals("".trim())) {
			totalCount = "0";
		}

		// The page list carries the pagination that was passed to fetchAchievementList.
		NdPageList<NdAppAchieveInfo> pagelist = createPageList();
		pagelist.setTotalCount(Integer.parseInt(totalCount));
		pagelist.setList(achieveList);
		deliverResult(errorCode, pagelist);
	}

	// 组织提交的参数信息
	private HashMap<String, String> buildRequestParams() {
		Logger.info("TAG", "Set request parameters!", context);

		ParamMap paramList = new ParamMap();

		paramList.add("AppId", String.valueOf(appId));
		paramList.add("Uin", userId);
		// pagination is used here without a null check, so the caller must pass a non-null one.
		paramList.add("PageNo", String.valueOf(pagination.getPageIndex())); // No of request pages
		paramList.add("PageSize", String.valueOf(pagination.getPageSize())); // Page size

		return paramList;
	}

	// 设置网络请求的处理函数
	private void setupListeners() {
		// Each fetch creates a new handler. Because all three listeners compare against the
		// requestId field, callbacks for an earlier id are ignored once a new request has been
		// sent.
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					// 返回接收成功通知
					@Override
					public void onProcessComplete(int headSequence, int state) {
						if (headSequence == requestId) {
							onResponse(headSequence);
						}
					}
				});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
					// 返回连接服务器消息
					@Override
					public void onBuildConnect(int headSequence, int state) {
						// State 0 means the connection succeeded and the request goes on. Any
						// other state for the current id ends the request with -2.
						if (state == 0)
							return;
						if (headSequence == requestId) {
							cancelRequest();
							deliverResult(-2, null);
							return;
						}
					}
				});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			// 返回传输异常消息
			@Override
			public void onProcessError(int headerSequece, int state, Exception e) {
				// Transfer errors count only when they match the current id and carry a non-zero
				// state.
				if (headerSequece == requestId && state != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private byte[] buildRequestBody() {
		// The packet uses the command id above. buildWithParams turns the parameter map from
		// buildRequestParams into the request bytes.
		PacketBuilder packet = new PacketBuilder((byte) 0, commandId, context);
		return packet.buildWithParams(buildRequestParams());
	}

	private int sendRequest() {
		BufferData bd = new BufferData();
		// requestId comes back from the transfer layer, and bd is the buffer that the transfer
		// fills with the reply.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.achievementUrl, buildRequestBody(), bd, null, messageHandler, context);
		pendingData.put(requestId, bd);

		return requestId;
	}

	private void cancelRequest() {
		try {
			// Exceptions from cancelling are caught and printed, so the callers that call this
			// before deliverResult still deliver their result.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private NdPageList<NdAppAchieveInfo> createPageList() {
		NdPageList<NdAppAchieveInfo> result = new NdPageList<NdAppAchieveInfo>();
		result.setPagination(pagination);
		return result;
	}

	/**
	 * 请求游戏的成就列表
	 * @param pagination  分页信息
	 * @param appid     游戏的id
	 * @param userId    用户的id
	 * @param context
	 * @param listener 执行结果回调接口
	 * @return 请求标识
	 */
	public int fetchAchievementList(NdPagination pagination, int appid, String userId, Context context,
			NdCallbackListener<NdPageList<NdAppAchieveInfo>> listener) {

		// The fields must be set before setupListeners and sendRequest, because the listeners,
		// buildRequestParams and createPageList all read them.
		this.appId = appid;
		this.pagination = pagination;
		this.userId = userId;
		this.context = context;
		this.listener = listener;

		setupListeners();

		Logger.info(tag, "begin request data!", context);

		// 处理请求
		return sendRequest();
	}
}
