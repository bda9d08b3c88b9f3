/*
 * Asks the service to consume a quantity of one product and turns the reply into an
 * NdProductUseResult passed to deliverResult. requestUse stores app id, product id, count,
 * optional extra parameter, context and listener, builds a new MessageHandler and calls send,
 * which keys the reply buffer by transfer id. Callbacks for that id either report -2 or run
 * onResponse, which removes the buffer, validates it and switches on the result code. On code 0,
 * parseUseResult reads CanUse, ErrDesc, FeeType and AuthInfo. handleUseSign then may start a
 * separate ownership refresh before the result is delivered.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductUseRequest extends BaseRequest {
	/**
	 * Parsed reply, set in onResponse before parseUseResult and handleUseSign read it.
	 */
	private com.nd.commplatform.protocol.ResponseParser response;
	/**
	 * Id of the latest transfer; the callbacks match against it and cancelRequest cancels it.
	 */
	private int requestId;
	private MessageHandler handler;

	/**
	 * Reply buffers keyed by transfer id, added in send and removed in cancelRequest.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private int appId;

	private String productId;

	private int useCount;

	private String extParam;

	private final short protocolId = 608;

	public ProductUseRequest() {
		super();
	}

	/**
	 * 解析道具权的Limited字段
	 * 
	 * @param authInfo
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void parseLimitedFlag(NdProductAuthInfo authInfo,
			JSONObject jsonObject) throws JSONException {
		// Limited of 0 means false, any other integer true; a missing or non-numeric value throws
		// to the caller's catch.
		authInfo.setUsableOnCurrentDevice(jsonObject
				.getInt("Limited") == 0 ? false
				: true);
	}

	/**
	 * 收到响应协议，开始解析
	 * 
	 * @param requestId
	 */

	private void onResponse(int requestId) {
		// Read the buffer before cancelRequest removes it from the map.
		BufferData data = pendingData.get(requestId);
		cancelRequest();

		// An empty body is treated like invalid data and reported as -3.
		if (data.getByteBuffer() == null
				|| data.getByteBuffer().length == 0) {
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
		// Only code 0 builds a result object; the other branches deliver null data.
		switch (resultCode) {
		case 0: { // 成功
			Logger.info(tag, logTag, context);
			parseUseResult(resultCode);
		}
			break;
		case 2: { // 登录状态失效
			logTag = "this error code is " + resultCode;
			Logger.error(tag, logTag, context);
			// Code 2 also clears the shared static login flag and session id before delivering the
			// code.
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

	/**
	 * 解析道具使用结果
	 * 
	 * @param resultCode
	 */

	private void parseUseResult(int resultCode) {
		NdProductUseResult result = new NdProductUseResult();

		/* 先检查CanUse字段，判断道具使用结果 */
		String canUseStr = response
				.getString("CanUse");
		// CanUse 1 marks success and 0 failure; null, blank or any other text leaves success as
		// the new result object was created.
		if (null != canUseStr && !canUseStr.trim().equals("".trim())) {
			if (canUseStr.equals("1")) {
				result.setSuccess(true);
			} else if (canUseStr.equals("0")) {
				result.setSuccess(false);
			}
		}

		// The error description is read whenever the result is not a success, including when
		// CanUse was absent.
		if (!result.isSuccess()) {
			String errDesc = response
					.getString("ErrDesc");
			result.setErrDesc(errDesc);
		}

		String feeTypeStr = response
				.getString("FeeType");
		int feeType = 0;
		// A missing or blank FeeType gives 0, which matches no bit below, so no auth info is
		// attached.
		if (null != feeTypeStr && !feeTypeStr.trim().equals("".trim())) {
			feeType = Integer.parseInt(feeTypeStr);
		}

		result.setFeeType(feeType);

		// 此处得到的道具权的认证信息，需要重新赋值
		// //------------------------start------------------------------
		NdProductAuthInfo authInfo = null;

		// FeeType can be any integer here and bits are checked 2, then 4, then 1: 6 or 3 take the
		// bit-2 branch with times, 5 the bit-4 branch, 1 the fixed -1 count.
		if ((feeType & 2) != 0) {
			try {
				JSONObject jsonObject = response.getJsonData().getJSONObject(
						"AuthInfo");
				authInfo = new NdProductAuthInfo();

				// A missing RemainCnt throws and skips the whole block, leaving no auth info; a
				// blank one only leaves the count unset.
				String countStr = jsonObject
						.getString("RemainCnt");
				if (null != countStr && !countStr.trim().equals("".trim())) {
					authInfo.setRemainCnt(Integer.parseInt(countStr));
				}

				String starTimeStr = jsonObject
						.optString(
								"StartTime",
								null);
				// Missing keys and JSON nulls (which read as the text "null") both leave the time
				// unset.
				if (starTimeStr != null && !"null".equals(starTimeStr.trim())) {
					authInfo.setStartTime(starTimeStr);
				}

				String endTimeStr = jsonObject.optString(
						"EndTime", null);
				if (endTimeStr != null && !"null".equals(endTimeStr.trim())) {
					authInfo.setEndTime(endTimeStr);
				}
				parseLimitedFlag(authInfo, jsonObject);

				result.setProductAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if ((feeType & 4) != 0) {
			try {
				JSONObject jsonObject = response.getJsonData().getJSONObject(
						"AuthInfo");
				authInfo = new NdProductAuthInfo();

				String countStr = jsonObject
						.getString("RemainCnt");
				if (null != countStr && !countStr.trim().equals("".trim())) {
					authInfo.setRemainCnt(Integer.parseInt(countStr));
				}
				parseLimitedFlag(authInfo, jsonObject);

				result.setProductAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if ((feeType & 1) != 0) {
			try {
				JSONObject jsonObject = response.getJsonData().getJSONObject(
						"AuthInfo");
				authInfo = new NdProductAuthInfo();

				// Fee type 1 has no count in the reply; -1 is stored and only Limited is read.
				authInfo.setRemainCnt(-1);
				parseLimitedFlag(authInfo, jsonObject);

				result.setProductAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// ----------------------end-------------------------
		
		//处理UseSign字段
		handleUseSign();
		
		// The UseSign follow-up has already been started when the use result is delivered.
		deliverResult(resultCode, result);

	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		/**
		 * 应用ID
		 */
		params.put("AppId", String
				.valueOf(appId));
		params.put("ProductId", productId);
		params.put("UseCnt", String
				.valueOf(useCount));
		// AppId, ProductId and UseCnt are always sent; ExtParam only when the caller supplied a
		// non-null value.
		if (null != extParam) {
			params.put("ExtParam", extParam);
		}

		return params;
	}

	private void initHandler() {

		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int requestid, int datasize) {
				// Ignore completions that do not belong to the latest transfer.
				if (requestid == requestId) {
					onResponse(requestid);
				}
			}
		});
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int requestid, int err) {
				// Connection failure on the current transfer: cancel it and report -2.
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
				// Processing error on the current transfer: cancel it and report -2.
				if (requestid == requestId && err != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});

	}

	private byte[] buildRequest() {
		com.nd.commplatform.protocol.PacketBuilder builder = new com.nd.commplatform.protocol.PacketBuilder(
				(byte) 2, protocolId, context);
		return builder.buildWithParams(buildParams());
	}

	/**
	 * 发送道具使用的协议
	 */
	private int send() {
		BufferData data = new BufferData();
		// The transfer fills data asynchronously; its id goes to requestId and keys the buffer for
		// onResponse.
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
			// Cancel and remove the buffer; exceptions are printed and swallowed.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理UseSign
	 */
	private void handleUseSign() {
		// UseSign字段是否存在判断
		String useSign = response
				.getString("UseSign");
		// A non-blank UseSign starts a separate ProductOwnershipRequest with a null listener, so
		// its outcome never reaches this request's listener.
		if (null != useSign && !useSign.trim().equals("".trim())) {

			// 有UseSign字段，则请求道具权，刷新
			ProductOwnershipRequest request = new ProductOwnershipRequest();
			request.requestProductOwnership(useSign, context, null);
		}
	}

	/**
	 * 请求道具使用
	 * 
	 * @param appId
	 * @param productId
	 * @param useCount
	 * @param extParam
	 * @param context
	 * @param listener
	 */
	public int requestUse(int appId, String productId, int useCount,
			String extParam, Context context,
			NdCallbackListener<NdProductUseResult> listener) {
		// 初始化回调参数
		this.context = context;
		// Inputs are stored before send, since buildParams and the callbacks read them.
		this.listener = listener;
		// 设置参数
		this.appId = appId;
		this.productId = productId;
		this.useCount = useCount;
		this.extParam = extParam;

		// A new handler per call, needed before send passes it to the transfer.
		initHandler();

		Logger.info(tag, "begin request data!", context);
		// Returns the transfer id; the outcome arrives later through the callbacks.
		return send();
	}
}
