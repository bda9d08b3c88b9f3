/*
 * Checks whether the current user holds rights to one product and turns the service reply into an
 * NdProductOwnershipInfo that is handed to deliverResult. requestOwnership stores the inputs,
 * creates a new MessageHandler and calls send. send posts a packet built from buildParams and maps
 * the returned transfer id to its reply buffer in pendingData. Handler callbacks for that id
 * either report -2 or call onResponse, which removes the buffer, validates it and branches on the
 * result code. On code 0, parseOwnership reads CanUse, ErrCode and FeeType, and applyFeeTypeAuth
 * reads the AuthInfo block from the same parsed response field.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOwnershipQuery extends BaseRequest {
	/**
	 * Parsed reply of the latest response, assigned in onResponse before parseOwnership and
	 * applyFeeTypeAuth read from it.
	 */
	private com.nd.commplatform.protocol.ResponseParser response;
	/**
	 * Id returned by the transfer for the latest send; callbacks carrying any other id are
	 * ignored, and cancelRequest acts on this id.
	 */
	private int requestId;
	private MessageHandler handler;


	/**
	 * Reply buffers keyed by transfer id; send adds an entry and cancelRequest removes it.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private int appId;

	private String productId; 
	private final short protocolId = 607;


	public ProductOwnershipQuery(){
		super();
	}





	/**
	 * 解析FeeType相关的信息
	 * @param feeType
	 * @param result
	 */
	private void applyFeeTypeAuth(int feeType, NdProductOwnershipInfo result) {
		// Auth info is cleared first, so a record without ownership, or one whose AuthInfo block
		// fails to parse, ends with null auth info.
		result.setFeeType(feeType);
		result.setAuthInfo(null);
		if(!result.hasOwnership()){
			return;
		}

		NdProductAuthInfo authInfo = null;
		// Bits are tested in the order 2, 4, 1 and only the first match is used; parseOwnership
		// passes only 1, 2 or 4, so exactly one branch runs.
		if ((feeType & 2) != 0) {
			try {
				JSONObject jsonObject = response.getJsonData().getJSONObject("AuthInfo");
				authInfo = new NdProductAuthInfo();
				
				// getString throws when RemainCnt is absent, which abandons the whole block
				// through the catch; a blank value only leaves the count unset.
				String countStr = jsonObject.getString("RemainCnt");
				if (null != countStr && !countStr.trim().equals("".trim())) {
					authInfo.setRemainCnt(Integer.parseInt(countStr));
				}
				
				// optString with a null fallback gives null for a missing key, and a JSON null
				// comes back as the text "null", so both cases leave the start time unset.
				String starTimeStr = jsonObject.optString("StartTime", null);
				if (starTimeStr != null && !"null".equals(starTimeStr.trim())) {
					authInfo.setStartTime(starTimeStr);
				}         		 
				 
				String endTimeStr = jsonObject.optString("EndTime", null);
				if (endTimeStr != null && !"null".equals(endTimeStr.trim())) {
					authInfo.setEndTime(endTimeStr);
				}
				parseLimitedFlag(authInfo, jsonObject);

				result.setAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else 
		if ((feeType & 4) != 0) {
			try {
				JSONObject jsonObject = response.getJsonData().getJSONObject("AuthInfo");
				authInfo = new NdProductAuthInfo();
				
				String countStr = jsonObject.getString("RemainCnt");
				if (null != countStr && !countStr.trim().equals("".trim())) {
					authInfo.setRemainCnt(Integer.parseInt(countStr));
				}
				parseLimitedFlag(authInfo, jsonObject);
				
				result.setAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else 
		if((feeType & 1) != 0) {
			try {
				JSONObject jsonObject = response.getJsonData().getJSONObject("AuthInfo");
				authInfo = new NdProductAuthInfo();
				
				// No count is read for fee type 1; -1 is stored instead, and AuthInfo must still
				// exist because Limited is read from it.
				authInfo.setRemainCnt(-1);
				parseLimitedFlag(authInfo, jsonObject);

				result.setAuthInfo(authInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	private void parseLimitedFlag(NdProductAuthInfo authInfo , JSONObject jsonObject) throws JSONException{
		// Limited of 0 maps to false and any other integer to true; a missing or non-numeric
		// Limited throws JSONException to the caller.
		authInfo.setUsableOnCurrentDevice(jsonObject.getInt("Limited") == 0 ? false : true);

	}



	/**
	 * 收到响应协议，开始解析
	 * @param requestId
	 */
	private void onResponse(int requestId) {
		// The buffer is fetched before cancelRequest, because cancelRequest removes it from
		// pendingData.
		BufferData data = pendingData.get(requestId);
		cancelRequest();

		// An empty reply body is reported as -3, the same code as an unparseable one.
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
		// Only code 0 is parsed into a result; every other code delivers null data.
		switch (resultCode) {
		case 0: // 成功
		{
			Logger.info(tag, logTag, context);
			parseOwnership(resultCode);
		}
		break;
		case 2: // 登录状态失效
		{
			logTag = "this error code is " + resultCode;
			Logger.error(tag, logTag, context);
			// A session-expired reply also clears the shared static login flag and session id.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(resultCode, null);
		}
		break;
		default:
		{
			logTag = "this error code is " + resultCode;
			Logger.error(tag, logTag, context);
			deliverResult(resultCode, null);

		}
		break;

		}


	}

	/**
	 * 解析
	 * @param resultCode
	 */
	private void parseOwnership(int resultCode) {
		// Builds the record from the reply; it is delivered with resultCode, which is 0 on this
		// path.
		NdProductOwnershipInfo result = new NdProductOwnershipInfo();
		result.setProductId(productId);
		
		/* 先检查CanUse字段，判断有无道具权 */
		String canUseStr = response.getString("CanUse");
		boolean canUse = false;
		// Only the exact text 1 after trimming grants ownership; null, blank, 0 or any other value
		// means no ownership.
		if (canUseStr != null && canUseStr.trim().equals("1")) {
			canUse = true;
		}
		result.setOwnership(canUse);

		if (!canUse) {
			final int DEFAULT_INNER_ERROR = 3;
			String errCodeStr = response.getString("ErrCode");
			// ErrCode is kept within 0..3: a missing or non-numeric value gives 3, and so does
			// anything outside that range, e.g. "7" gives 3, "-1" gives 3, "2" stays 2.
			int innerErrorCode = DEFAULT_INNER_ERROR;
			try {
				innerErrorCode = Integer.parseInt(errCodeStr);
			} catch (Exception e) {
			}
			// 保护一下，不该拿到大于3的数据
			if (innerErrorCode > DEFAULT_INNER_ERROR) {
				innerErrorCode = DEFAULT_INNER_ERROR;
			}

			// 负数错误码取默认值
			if (innerErrorCode < 0) {
				innerErrorCode = DEFAULT_INNER_ERROR;
			}

			String errDesc = response.getString("ErrDesc");

			result.setErrorCode(innerErrorCode);
			result.setErrorDesc(errDesc);

		} else {
			// With ownership, the error fields are reset to 0 and an empty description.
			result.setErrorCode(0);
			result.setErrorDesc("");
		}


		String feeTypeStr = response.getString("FeeType");
		// FeeType must equal 1, 2 or 4 exactly as text; any other value, such as "3" or a padded "
		// 2", skips applyFeeTypeAuth, so neither fee type nor auth info is set.
		if("1".equals(feeTypeStr)){
			applyFeeTypeAuth(1, result);
		}else if("2".equals(feeTypeStr)){
			applyFeeTypeAuth(2, result);
		}else if("4".equals(feeTypeStr)){
			applyFeeTypeAuth(4, result);
		}

		deliverResult(resultCode, result);

	}



	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String,String > params = new HashMap<String, String>();
		// The parameter map holds only ProductId, read from the field that requestOwnership sets
		// before send.
		params.put("ProductId", productId);
		return params;
	}


	private void initHandler() {

		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int requestid, int datasize) {
				// Only the transfer started by the latest send is handled; completions for other
				// ids are dropped.
				if (requestid == requestId) {
					onResponse(requestid);
				}
			}
		});
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int requestid, int err) {
				// A connection failure for the current transfer cancels it and reports -2.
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
				// Processing errors are handled like connection failures: cancel, then report -2.
				if (requestid == requestId && err != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});

	}

	private byte[] buildRequest() {
		com.nd.commplatform.protocol.PacketBuilder builder = new com.nd.commplatform.protocol.PacketBuilder((byte) 0, protocolId,
				context);
		return builder.buildWithParams(buildParams());
	}

	/**
	 * 发送请求道具权的协议
	 */
	private int send() {
		BufferData data = new BufferData();
		// The returned id is kept in requestId so the callbacks can recognize this transfer, and
		// the empty buffer is mapped under it for onResponse to read.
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
		// Cancels the transfer and drops its buffer; any exception is printed and swallowed, so
		// callers still go on to deliver a result.
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求道具权
	 * @param appId
	 * @param productId
	 * @param context
	 * @param listener
	 */
	public int requestOwnership(int appId, String productId, Context context,
			NdCallbackListener<NdProductOwnershipInfo> listener) {
		//初始化回调参数
		this.context = context;
		// Context, listener and product id are stored before send, because buildParams and the
		// callbacks read them.
		this.listener = listener;
		//设置参数
		this.productId = productId;
		this.appId = appId;
		
		// A fresh handler is created on each call and passed to the transfer in send, so it has to
		// exist before send runs.
		initHandler();

		Logger.info(tag, "begin request data!", context);
		// Returns the transfer id; the result arrives later through the handler callbacks.
		return send();
	}

}
