/*
 * Uploads a list of leaderboard scores and reports back only a result code. uploadRankInfos stores
 * the list, listener and context, builds a new MessageHandler, and posts a packet with command
 * 0x01F5 to ServerConfig.achievementUrl. The scores are sent as UTF-8 JSON of the form
 * {"LeaderBoardList":[...]}. The reply is handled as in a list fetch: the transfer is cancelled,
 * the reply is checked, code 2 clears SessionState, and every path calls deliverResult with null
 * data.
 */
package com.nd.commplatform.achievement;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.entry.NdUploadRankInfo;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UploadRank 同步排名的请求处理。
 */
public class UploadRankRequest extends BaseRequest {

	// 提交的请求号
	private final short commandId = (short) 0x01F5;

	/**
	 * May be null, in which case an empty LeaderBoardList is sent.
	 */
	private List<NdUploadRankInfo> rankInfos;

	// 按请求标识保存应答数据
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	// 当前请求的标识
	private int requestId;
	// 同nd联网框架交互的处理句柄
	private MessageHandler messageHandler;
	// 用来解析回复的数据包
	private ResponseParser response;

	public UploadRankRequest() {
	}

	// 用户应答处理
	private void onResponse(int headId) {
		// The buffer is read before cancelRequest removes it from pendingData.
		BufferData bd = pendingData.get(headId);
		cancelRequest();

		// An empty reply is reported as -3.
		if (null == bd.getByteBuffer() || bd.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}
		// 解析回复包
		response = new ResponseParser(bd.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}

		int errorCode = response.getResultCode();

		switch (errorCode) {
		case 0: // 请求成功
			Logger.info(tag, "success request data!", context);
			// A successful upload returns no data, so the listener receives only the code 0.
			deliverResult(errorCode, null);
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

	// 设置网络请求的处理函数
	private void setupListeners() {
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
						// A non-zero connect state for the current id ends the request with -2.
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
				// Transfer errors for other ids or with state 0 are ignored.
				if (headerSequece == requestId && state != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	// 组织提交的参数信息
	private JSONObject buildRankJson() throws JSONException {
		JSONArray rankArray = new JSONArray();
		
		// A null list is treated as zero items, so the loop does not run and the root holds an
		// empty array.
		int rankSize = null == rankInfos ? 0 : rankInfos.size();
		for (int i = 0; i < rankSize; ++i) {
			NdUploadRankInfo uploadRank = rankInfos.get(i);
			JSONObject rank = new JSONObject();

			rank.put("LeaderBoardId", uploadRank.getLeaderBoardId()); // 排行榜id
			rank.put("CurrentScore", uploadRank.getCurrentScore()); // 当前分数
			rank.put("HighScore", uploadRank.getHighScore()); // 最高分数
			rank.put("LowScore", uploadRank.getLowScore()); // 最低分数
			// DisplayText is left out when it is null, the literal text "null", or only
			// whitespace. Other text is sent as it is.
			if (null != uploadRank.getDisplayText() 
			    && !uploadRank.getDisplayText().equals("null")
			    && !uploadRank.getDisplayText().trim().equals("".trim())) {
				rank.put("DisplayText", uploadRank.getDisplayText()); // 备注信息
			}
			
			rankArray.put(rank);
		}
		
		JSONObject root = new JSONObject();
		root.put("LeaderBoardList", rankArray);
		
		return root;
	}
	
	private byte[] buildRequestBody() {
		PacketBuilder packet = new PacketBuilder((byte) 0, commandId, context);
		
		byte[] body = null;
		try {
			// If serialization or encoding throws, body stays null.
			body = buildRankJson().toString().getBytes("utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A null body is replaced by a single zero byte, so buildWithBody always receives an array
		// of length at least 1.
		return packet.buildWithBody(null == body ? new byte[1] : body);
	}

	private int sendRequest() {
		BufferData bd = new BufferData();
		// The reply is written into bd, which is stored under the id that the transfer returns.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.achievementUrl, buildRequestBody(), bd, null, messageHandler, context);
		pendingData.put(requestId, bd);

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
	 * 提交用户排名数据
	 * @param uploadRankInfos   排行信息数据
	 * @param context
	 * @param listener   执行结果回调接口
	 * @return 请求标识
	 */
	public int uploadRankInfos(List<NdUploadRankInfo> uploadRankInfos, Context context, NdCallbackListener<Integer> listener) {
		// These fields must be set before sendRequest, because buildRankJson and the listeners
		// read them.
		this.context = context;
		this.listener = listener;
		this.rankInfos = uploadRankInfos;

		setupListeners();

		Logger.info(tag, "begin request data!", context);

		// 处理请求
		return sendRequest();
	}
}
