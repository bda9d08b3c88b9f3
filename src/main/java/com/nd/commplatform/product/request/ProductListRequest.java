/*
 * Fetches one page of products from the server and hands it to the caller's listener as a page
 * list. requestProducts stores the query fields and wires a fresh MessageHandler, then sendRequest
 * posts a packet built from those fields and keeps the response buffer under the returned request
 * id. When the transfer completes, handleResponse takes that buffer, cancels the transfer and
 * checks the reply; on result code 0, parseProductList turns each ProductList entry into a product
 * with its fee details. Connection or transfer failures end in deliverResult with -2, and empty or
 * invalid replies with -3, in both cases with no data.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency.NdVirtualCurrencyType;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.util.Logger;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取产品列表
 * 
 */
public class ProductListRequest extends BaseRequest {
	private final short commandId = 0x025B; // 命令ID：603 获取产品列表
	
	private MessageHandler messageHandler;
	
	/**
	 * Response buffers keyed by request id; sendRequest adds an entry and cancelRequest removes
	 * it, so handleResponse must fetch its buffer before cancelling.
	 */
	private HashMap<Integer, BufferData> buffers = new HashMap<Integer, BufferData>();
	
	private int appId;
	private String cateId;
	private int feeType;
	private int packageId;
	private NdPagination pagination;
	
	/**
	 * Id of the transfer in flight; handler callbacks carrying any other id are ignored, and
	 * cancelRequest acts on this id.
	 */
	private int requestId;
	
	private ResponseParser response;
	
	/**
	 * Sets the currency type and device restriction on feeInfo from one FeeInfo object. Money
	 * equal to "1" selects CUSTOM, and every other value keeps BEAN91. A nonzero Limited marks the
	 * fee as usable only on the purchasing device. A missing Money or Limited key throws
	 * JSONException to the caller.
	 */
	private void parseFeeInfo(NdFeeInfo feeInfo, JSONObject jsonObject) throws JSONException{
		String money = jsonObject.getString("Money");
		NdVirtualCurrencyType type = NdVirtualCurrencyType.BEAN91;
		if(null!=money && !money.trim().equals("".trim()) && !money.equals("0")){
			if(money.equals("1")){
				type = NdVirtualCurrencyType.CUSTOM;
			}
		}else{
			type = NdVirtualCurrencyType.BEAN91;
		}
		feeInfo.setVirtualCurrencyType(type);
		feeInfo.setUsableOnlyOnPurchasedDevice(jsonObject.getInt("Limited") != 0);
	}

	private void handleResponse(int requestId) {
		BufferData bufferData = buffers.get(requestId);
		// The local bufferData reference keeps the bytes available after cancelRequest drops the
		// map entry and releases the transfer.
		cancelRequest();
		
		// An absent or zero-length body is reported as -3, the same code used for a reply that
		// fails validation.
		if (null == bufferData.getByteBuffer() || bufferData.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}
		
		response = new ResponseParser(bufferData.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}
		
		int code = response.getResultCode();
		switch (code) {
		case 0:
			Logger.info(tag, "success request data!", context);
			parseProductList(code);
			break;
		// Code 2 clears the shared login flag and session id, so later requests see the session as
		// ended.
		case 2:
			Logger.error(tag, "this error code is " + code, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(code, null);
			break;
		default:
			Logger.error(tag, "this error code is " + code, context);
			deliverResult(code, null);
			break;
		}
	}
	
	/**
	 * Builds the product list from the ProductList array and delivers it with code. Each entry is
	 * parsed in its own try block, so an entry missing ProductId, ProductName, OriginPrice,
	 * SalePrice or FeeType is skipped and the rest of the page is still delivered. An absent or
	 * empty array yields an empty list.
	 */
	private void parseProductList(int code) {
		List<NdProductInfo> productInfos = new ArrayList<NdProductInfo>();
		JSONArray jsonArray = response.getArray("ProductList");//ProductInfo
		
		if (null != jsonArray && jsonArray.length() > 0) {
			final int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					NdProductInfo productInfo = new NdProductInfo();
					productInfo.setProductId(jsonObject.getString("ProductId"));
					productInfo.setProductName(jsonObject.getString("ProductName"));
					final String sCateId = jsonObject.optString("CateId", null);
					productInfo.setCateId(sCateId);
					productInfo.setOrignPrice(jsonObject.getDouble("OriginPrice"));
					productInfo.setSalePrice(jsonObject.getDouble("SalePrice"));
					productInfo.setCheckSum(jsonObject.optString("CheckSum", null));
					String unit = jsonObject.optString("Unit", null);
					// A missing Unit, or the literal text "null", becomes an empty string;
					// GoodsDesc below is handled the same way.
					if(null == unit || "null".equals(unit.trim())){
						unit = "";
					}
					productInfo.setUnit(unit);
					String desc= jsonObject.optString("GoodsDesc", null);
					if(null == desc || "null".equals(desc.trim())){
						desc = "";
					}
					productInfo.setDesc(desc);
					NdFeeInfo feeInfo = new NdFeeInfo();
					int sType = jsonObject.getInt("FeeType");
					feeInfo.setFeeType(sType);
					// FeeType is a bit set. Bit 2 is tested first, so a value with both 2 and 4
					// set, such as 6, only gets subscribe details. A value with neither bit, such
					// as 1, only gets the shared fields from parseFeeInfo.
					if((sType & 2)!=0){
						// A JSONException inside FeeInfo is caught here, so the product is still
						// added with whatever fee fields were set before the failure.
						try {
							JSONObject jobj = jsonObject.getJSONObject("FeeInfo");
							NdFeeInfoSubscribe feeInfoSubscribe = new NdFeeInfoSubscribe();
							feeInfoSubscribe.setAuthCntPerGoods(jobj.getInt("AuthCntPerGoods"));
							feeInfoSubscribe.setTimeLong(jobj.getInt("TimeLong"));
							feeInfo.setFeeInfoSubscribe(feeInfoSubscribe);
							parseFeeInfo(feeInfo, jobj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if((sType & 4) !=0){
						try {
							JSONObject jobj = jsonObject.getJSONObject("FeeInfo");
							NdFeeInfoConsumer feeInfoConsumer = new NdFeeInfoConsumer();
							feeInfoConsumer.setBuyLimitPerUser(jobj.getInt("BuyLimitPerUser"));
							final String limitTimePeriod = jobj.optString("LimitTimePeriod", null);
							// LimitTimePeriod is a comma-separated list, so "a,b" becomes two
							// elements. An empty, missing or "null" value gives an empty array
							// rather than null.
							if(null != limitTimePeriod && limitTimePeriod.length()>0 && !"null".equals(limitTimePeriod.trim())){
								feeInfoConsumer.setLimitTimePeriod(limitTimePeriod.split(","));
							} else{
								feeInfoConsumer.setLimitTimePeriod(new String[0]);
							}
							feeInfoConsumer.setStockCount(jobj.getInt("StockCount"));
							feeInfo.setFeeInfoConsumer(feeInfoConsumer);
							parseFeeInfo(feeInfo, jobj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							JSONObject jobj = jsonObject.getJSONObject("FeeInfo");
							parseFeeInfo(feeInfo, jobj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					productInfo.setFeeInfo(feeInfo);
					productInfos.add(productInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// A missing or blank TotalCount counts as 0; any other value must be an integer string for
		// Integer.parseInt.
		String totalCount = response.getString("TotalCount");
		if (null == totalCount || totalCount.trim().equals("".trim())) {
			totalCount = "0";
		}
		
		NdPageList<NdProductInfo> pageList = newPageList();
		pageList.setTotalCount(Integer.parseInt(totalCount));
		pageList.setList(productInfos);
		deliverResult(code, pageList);
	}

	/**
	 * CateId is sent only when non-null. PageNo and PageSize come from pagination, which therefore
	 * has to be non-null.
	 */
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AppId", String.valueOf(appId));
		if (null != cateId) {
			params.put("CateId", cateId);
		}
		params.put("FeeType", String.valueOf(feeType));
		params.put("PageNo", String.valueOf(pagination.getPageIndex()));
		params.put("PageSize", String.valueOf(pagination.getPageSize()));	//请求每页记录数
		params.put("PackageId", String.valueOf(packageId));
		return params;
	}
	
	/**
	 * Carries the caller's pagination back with the result, so the listener can tell which page it
	 * received.
	 */
	private NdPageList newPageList() {
		NdPageList pageList = new NdPageList();
		pageList.setPagination(pagination);
		return pageList;
	}
	
	/**
	 * A new handler is made for each request. Every listener compares the callback's id with
	 * requestId, so callbacks for other transfers are ignored. Connection or transfer failures
	 * with a nonzero result cancel the transfer and deliver -2.
	 */
	private void setupHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int dataLen) {
				if (requestId == ProductListRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			//建立连接后触发，result 非 0 表示失败
			@Override
			public void onBuildConnect(int requestId, int result) {
				if (result != 0) {
					if (requestId == ProductListRequest.this.requestId) {
						cancelRequest();
						ProductListRequest.this.deliverResult(-2,
								null);
					}
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int result, Exception e) {
				if (requestId == ProductListRequest.this.requestId) {
					if (result != 0) {
						cancelRequest();
						ProductListRequest.this.deliverResult(-2,
								null);
					}
				}
			}
		});
	}
	
	private byte[] buildPacket() {
		PacketBuilder packetBuilder = new PacketBuilder((byte) 0, commandId, context);
		return packetBuilder.buildWithParams(buildParams());
	}
	
	/**
	 * Stores the arguments in the fields that buildParams reads, so they must be set before
	 * sendRequest runs. Returns the transfer's request id; the result arrives later through
	 * listener.
	 */
	public int requestProducts(int appId, String cateId, int feeType,
			int packageId, NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdProductInfo>> listener) {
		this.context = context;
		this.listener = listener;
		this.appId = appId;
		this.cateId = cateId;
		this.feeType = feeType;
		this.packageId = packageId;
		this.pagination = pagination;
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}

	/**
	 * The buffer is registered under the id returned by the network call, and handleResponse looks
	 * it up by the same id.
	 */
	private int sendRequest() {
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.url, buildPacket(),
				bufferData, null, messageHandler, context);
		buffers.put(requestId, bufferData);
		return requestId;
	}

	/**
	 * Stops the transfer and drops its buffer. Exceptions are printed and swallowed, so callers
	 * always go on to deliverResult.
	 */
	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId,
					messageHandler);
			buffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
