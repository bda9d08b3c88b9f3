/*
 * Submits a redemption code for a user and reports the goods the server grants. request stores the
 * code, the is91 flag, the user id, the context and the listener, then posts a packet carrying
 * Code, Is91 and UserId. The transfer id in RequestID and the buffer in allData link the handler
 * callbacks back to this call. On completion, the response is validated, the result code is
 * dispatched, and parseRedeemInfo builds an NdRedeemGoodsInfo. Every failure path delivers null.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdRedeemGoodsInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

/**
 * 兑奖请求
 * 
 */
public class RedeemGoodsRequest extends BaseRequest {
	private ResponseParser responseParser;
	/**
	 * Echoed back unchanged in the result rather than read from the response.
	 */
	private String code; // 兑奖码
	private boolean is91;
	private String userId;
	/**
	 * Callbacks for any other rid are ignored. Each request call overwrites this value.
	 */
	private int RequestID;
	private MessageHandler messageHandler;
	private HashMap<Integer, BufferData> allData = new HashMap<Integer, BufferData>();
	private final short REQUEST_ACTION_ID = 0x0321;

	public RedeemGoodsRequest() {
	}

	/**
	 * The buffer is read before cancelRequest, since cancelling removes it from allData. Empty or
	 * invalid responses deliver -3.
	 */
	private void onReceivedAllData(int rid) {
		BufferData data = allData.get(rid);
		cancelRequest();

		if (data.getByteBuffer() == null || data.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}
		responseParser = new ResponseParser(data.getByteBuffer());
		if (!responseParser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}
		int result = responseParser.getResultCode();
		OnPacketReceived(result);
	}

	/**
	 * Code 2 resets SessionState to logged out. Other nonzero codes go to the listener unchanged
	 * with no payload.
	 */
	private void OnPacketReceived(int nResultCode) {
		switch (nResultCode) {
		case 0: {
			Logger.debug(tag, "success request data!", context);
			parseRedeemInfo(nResultCode);
			break;
		}
		case 2: {
			Logger.error(tag, "this error code is " + nResultCode, context);
			// deliver 未登录
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(nResultCode, null);
			break;
		}
		default: {
			Logger.error(tag, "this error code is " + nResultCode, context);
			// deliver 其中一个错误码
			deliverResult(nResultCode, null);
			break;
		}
		}
	}

	/**
	 * code and userId come from the request fields, GoodsId comes from the response, and
	 * GoodsCount is parsed only when present and not blank, otherwise it is left unset. For
	 * example, a GoodsCount of "5" sets the count to 5.
	 */
	private void parseRedeemInfo(int nRet) {
		NdRedeemGoodsInfo redeemInfo = new NdRedeemGoodsInfo();
		redeemInfo.setCode(code);
		redeemInfo.setUserId(userId);
		redeemInfo.setGoodsId(responseParser.getString("GoodsId"));
		String goodsCount = responseParser.getString("GoodsCount");
		if (goodsCount != null && !goodsCount.trim().equals("".trim()))
			redeemInfo.setGoodsCount(Integer.parseInt(goodsCount));

		deliverResult(nRet, redeemInfo);
	}

	private HashMap<String, String> buildParams() {

		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		params.add("Code", code);
		// The boolean is sent as "1" for true and "0" for false.
		params.add("Is91", is91 ? "1" : "0");
		params.add("UserId", userId);
		return params;
	}

	/**
	 * Nonzero connect or processing status cancels the transfer and delivers -2, but only when rid
	 * matches RequestID.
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
						deliverResult(-2, null);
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
						deliverResult(-2, null);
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
	 * All inputs must be stored before runRequest, since buildParams reads code, is91 and userId
	 * while the packet is built. Returns the transfer id.
	 */
	public int request(String code, boolean is91, String userId, Context context,
			NdCallbackListener<NdRedeemGoodsInfo> listener) {
		this.code = code;
		this.is91 = is91;
		this.userId = userId;
		this.context = context;
		this.listener = listener;
		initHandler();
		Logger.debug(tag, "begin request data!", context);
		return runRequest();
	}
}
