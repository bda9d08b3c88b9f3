/*
 * Requests one page of the user's purchased products for an app and delivers an NdPageList of
 * NdPurchasedProductInfo through deliverResult. requestPurchasedList stores app id, pagination,
 * context and listener, builds a new MessageHandler and calls send, which posts page number and
 * size and keys the reply buffer by transfer id. Matching callbacks either report -2 or run
 * onResponse, which removes the buffer, validates it and on code 0 calls parsePurchasedList. That
 * method turns each AuthList entry into a product with fee-type-dependent auth info. It then wraps
 * the list with the caller's pagination and the server's TotalCount.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedProductListQuery extends BaseRequest {
	/**
	 * Parsed reply, set in onResponse and read by parsePurchasedList.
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

	/**
	 * Caller's paging request; its index and size are sent, and the same object is attached to the
	 * returned page list.
	 */
	private NdPagination pagination;
	private int appId;

	private final short protocolId = 606;

	public PurchasedProductListQuery() {
		super();
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		/**
		 * 应用ID
		 */
		params.put("AppId", String.valueOf(appId));
		// pagination is dereferenced here, so it has to be set before send runs.
		params.put("PageNo", String.valueOf(pagination.getPageIndex()));
		params.put("PageSize", String.valueOf(pagination.getPageSize()));
		return params;
	}

	/**
	 * 收到响应协议，开始解析
	 * 
	 * @param requestId
	 */
	private void onResponse(int requestId) {
		// Fetch the buffer before cancelRequest removes it.
		BufferData data = pendingData.get(requestId);
		cancelRequest();

		// An empty body is reported as -3, like invalid data.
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
		// Only code 0 builds a page list; other codes deliver null.
		switch (resultCode) {
		case 0: { // 成功
			Logger.info(tag, logTag, context);
			parsePurchasedList(resultCode);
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
			break;
		}

		}
	}

	/**
	 * 解析道具权的Limited字段
	 * @param authInfo
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void parseLimitedFlag(NdProductAuthInfo authInfo , JSONObject jsonObject) throws JSONException{
		// Limited of 0 maps to false, any other integer to true; a missing or non-numeric value
		// throws.
		authInfo.setUsableOnCurrentDevice(jsonObject.getInt("Limited") == 0 ? false : true);
	}
	/**
	 * 创建已购买道具的分页列表
	 * @return
	 */
	private NdPageList<NdPurchasedProductInfo> createPageList() {
		NdPageList<NdPurchasedProductInfo> pagelist = new NdPageList<NdPurchasedProductInfo>();
		// The returned list shares the caller's pagination object rather than one read from the
		// reply.
		pagelist.setPagination(pagination);
		return pagelist;
	}
	

	/**
	 * 解析已购道具列表
	 * @param resultCode
	 */
	private void parsePurchasedList(int resultCode) {

		ArrayList<NdPurchasedProductInfo> list = new ArrayList<NdPurchasedProductInfo>();

		JSONArray jsonArray = response
				.getJsonArray("AuthList");
		// A missing or empty AuthList yields an empty list, not an error.
		if (null != jsonArray && jsonArray.length() > 0) {
			final int count = jsonArray.length();
			JSONObject obj;
			for (int i = 0; i < count; i++) {
				try {
					// Each element is parsed on its own; a JSONException from ProductId,
					// ProductName or FeeType skips only that element.
					obj = jsonArray.getJSONObject(i);
				
					NdPurchasedProductInfo product = new NdPurchasedProductInfo();
					product.setProductId(obj
							.getString("ProductId"));
					product.setProductName(obj
							.getString("ProductName"));
					
					final int feeType = obj.getInt("FeeType");
					product.setFeeType(feeType);
					
					//以下对每个product的authInfo重新赋值，
					//方法参考 ProductOwnershipQuery类的方法applyFeeTypeAuth(int feeType, NdProductOwnershipInfo result)
					////------------------------start------------------------------
					NdProductAuthInfo authInfo = null;

					// Bits are checked 2, then 4, then 1 and only the first match applies, e.g.
					// FeeType 6 takes the bit-2 branch, 5 the bit-4 branch, 0 attaches no auth
					// info.
					if ((feeType & 2) != 0) {
						try {
							// Errors in the bit-2 and bit-4 branches are caught inside them, so
							// the product is still listed, without auth info.
							JSONObject jsonObject = obj.getJSONObject("AuthInfo");
							authInfo = new NdProductAuthInfo();
							
							// A missing RemainCnt throws into the inner catch; a blank one only
							// leaves the count unset.
							String countStr = jsonObject.getString("RemainCnt");
							if (null != countStr && !countStr.trim().equals("".trim())) {
								authInfo.setRemainCnt(Integer.parseInt(countStr));
							}
							
							// Missing keys and JSON nulls (read as the text "null") both leave the
							// time unset.
							String starTimeStr = jsonObject.optString("StartTime", null);
							if (starTimeStr != null && !"null".equals(starTimeStr.trim())) {
								authInfo.setStartTime(starTimeStr);
							}         		 
							 
							String endTimeStr = jsonObject.optString("EndTime", null);
							if (endTimeStr != null && !"null".equals(endTimeStr.trim())) {
								authInfo.setEndTime(endTimeStr);
							}
							parseLimitedFlag(authInfo, jsonObject);

							product.setProductAuthInfo(authInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else 
					if ((feeType & 4) != 0) {
						try {
							JSONObject jsonObject = obj.getJSONObject("AuthInfo");
							authInfo = new NdProductAuthInfo();
							
							String countStr = jsonObject.getString("RemainCnt");
							if (null != countStr && !countStr.trim().equals("".trim())) {
								authInfo.setRemainCnt(Integer.parseInt(countStr));
							}
							parseLimitedFlag(authInfo, jsonObject);
							
							product.setProductAuthInfo(authInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else 
					if((feeType & 1) != 0) {
						// This branch has no inner try, so a missing AuthInfo or Limited here
						// drops the whole product through the outer catch.
						JSONObject jsonObject = obj.getJSONObject("AuthInfo");
						authInfo = new NdProductAuthInfo();
						
						// Fee type 1 carries no count; -1 is stored instead.
						authInfo.setRemainCnt(-1);
						parseLimitedFlag(authInfo, jsonObject);

						product.setProductAuthInfo(authInfo);
						

					}
					//------------------------end------------------------------
					
					list.add(product);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		String totalCountStr = response
				.getString("TotalCount");
		// TotalCount comes from the server, independent of how many entries parsed; missing or
		// blank becomes 0. For example, 3 entries with one malformed give a list of 2 with the
		// server's total.
		if (null == totalCountStr || totalCountStr.trim().equals("".trim())) {
			totalCountStr = "0";
		}

		NdPageList<NdPurchasedProductInfo> pagelist = createPageList();
		pagelist.setTotalCount(Integer.parseInt(totalCountStr));
		pagelist.setList(list);

		deliverResult(resultCode, pagelist);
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
	 * 发送请求已购道具列表的协议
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
	 * 请求已购买道具列表
	 * 
	 * @param appId
	 * @param pagination
	 * @param context
	 * @param listener
	 * @return
	 */
	public int requestPurchasedList(int appId, NdPagination pagination,
			Context context,
			NdCallbackListener<NdPageList<NdPurchasedProductInfo>> listener) {
		// 初始化回调参数
		this.context = context;
		this.listener = listener;
		// 设置参数
		this.appId = appId;
		// Stored before send because buildParams reads page index and size from it.
		this.pagination = pagination;

		// A new handler per call, required before send hands it to the transfer.
		initHandler();

		Logger.info(tag, "begin request data!", context);
		// Returns the transfer id; the page list arrives later through the callbacks.
		return send();
	}

}
