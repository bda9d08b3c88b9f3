/*
 * Fetches promotion information for an app and delivers it as a String through deliverResult.
 * requestPromotion stores app id, context and listener, builds a new MessageHandler and calls
 * send, which keys the reply buffer by transfer id. Matching callbacks either report -2 or run
 * onResponse, which removes the buffer, validates it and on code 0 calls parsePromotion to read
 * the Promotion field.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class PromotionQuery extends BaseRequest {
	/**
	 * Parsed reply, set in onResponse and read by parsePromotion.
	 */
	private com.nd.commplatform.protocol.ResponseParser response;
	/**
	 * Id of the latest transfer; callbacks for other ids are ignored.
	 */
	private int requestId;
	private MessageHandler handler;

	/**
	 * Reply buffers keyed by transfer id, added in send and removed in cancelRequest.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private int appId;
	private final short protocolId = 602;

	public PromotionQuery() {
		super();
	}

	private void onResponse(int requestId) {
		// Fetch the buffer first, because cancelRequest removes it.
		BufferData data = pendingData.get(requestId);
		cancelRequest();

		// An empty body is reported as -3, like invalid data.
		if (data.getByteBuffer() == null || data.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}

		String logTag = null;
		response = new ResponseParser(data.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}

		logTag = "success request data!";
		final int resultCode = response.getResultCode();
		// Only code 0 delivers the promotion text; other codes deliver null.
		switch (resultCode) {
		case 0: { // 成功
			Logger.info(tag, logTag, context);
			parsePromotion(resultCode);
		}
			break;
		case 2: { // 登录状态失效
			logTag = "this error code is " + resultCode;
			Logger.error(tag, logTag, context);
			// Code 2 clears the shared static login flag and session id.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(resultCode, null);
		}
			break;
		default: {
			logTag = "this error code is " + resultCode;
			Logger.error(tag, logTag, context);
			deliverResult(resultCode, null);
		}
			break;
		}
	}

	private void parsePromotion(int resultCode) {
		String promotionlist = response
				.getString("Promotion");
		// A missing Promotion field becomes an empty string, so a successful reply never delivers
		// null data.
		if (null == promotionlist) {
			promotionlist = "";
		}
		deliverResult(resultCode, promotionlist);
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		// The app id is the only request parameter.
		params.put("AppId",
				String.valueOf(appId));
		return params;
	}

	private void initHandler() {

		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int requestid, int datasize) {
				// Only the latest transfer's completion is handled.
				if (requestid == requestId) {
					onResponse(requestid);
				}
			}
		});
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int requestid, int err) {
				// Connection failure on the current transfer: cancel and report -2.
				if (err != 0 && requestid == requestId) {
					cancelRequest();
					// Notify failed result
					deliverResult(-2, null);
				}
			}
		});
		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

			@Override
			public void onProcessError(int requestid, int err, Exception exp) {
				// Processing error on the current transfer: cancel and report -2.
				if (requestid == requestId && err != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});

	}

	private byte[] buildRequest() {
		com.nd.commplatform.protocol.PacketBuilder builder = new com.nd.commplatform.protocol.PacketBuilder(
				(byte) 0, protocolId, context);
		return builder.buildWithParams(buildParams());
	}

	/**
	 * 发送请求促销信息的协议
	 */
	private int send() {
		BufferData data = new BufferData();
		// The returned id keys the buffer that onResponse later reads.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.SERVICE_URL,
				buildRequest(), data, null, handler, context);
		pendingData.put(requestId, data);

		return requestId;

	}

	/**
	 * 取消当前的请求
	 */
	private void cancelRequest() {
		try {
			// Exceptions from cancelling are printed and swallowed.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求促销信息
	 * 
	 * @param appId
	 * @param context
	 * @param listener
	 */
	public int requestPromotion(int appId, Context context,
			NdCallbackListener<String> listener) {
		// 初始化回调参数
		this.context = context;
		// Inputs are stored before initHandler and send, which depend on them.
		this.listener = listener;
		// 设置参数
		this.appId = appId;

		initHandler();

		Logger.info(tag, "begin request data!", context);
		// Returns the transfer id; the text arrives later through the callbacks.
		return send();
	}
}
