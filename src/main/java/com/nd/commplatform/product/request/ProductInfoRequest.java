/*
 * Loads one product's details by id and converts the reply into an NdProductInfo with prices,
 * unit, description and fee data. requestProductInfo stores the product id, context and listener,
 * builds a fresh MessageHandler and posts a ProductId packet, keeping the response buffer in
 * pendingBuffers under the returned id. On completion handleResponse validates the body, and for
 * result code 0 parseProductInfo reads the fields and uses the FeeType bits to decide which parts
 * of the FeeInfo JSON to parse, with parseFeeCurrency shared by all three fee branches. Empty or
 * invalid bodies yield -3, transport errors -2, and other codes pass through with a null result.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency.NdVirtualCurrencyType;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoRequest extends BaseRequest {
	
	// The command for product info
	private final short commandId = 610;
	private String productId;
	
	// Response parser
	private ResponseParser response;
	
	/**
	 * Id of the latest transfer; it filters callbacks and is the key that cancelRequest removes
	 * from pendingBuffers.
	 */
	private int requestId;
	
	// The message handler
	private MessageHandler   messageHandler;
	
	// The data cache
	private HashMap<Integer, BufferData> pendingBuffers = new HashMap<Integer, BufferData>();
	
	/**
	 * Sets the currency type and device restriction from the Money and Limited fields of a FeeInfo
	 * object. Money "1" selects CUSTOM; any other value, including "0", blank text or something
	 * like "3", keeps BEAN91. Limited 0 gives false and any other integer true. A missing Money or
	 * Limited key throws JSONException, which propagates to the caller's catch.
	 */
	private void parseFeeCurrency(NdFeeInfo feeInfo, JSONObject jsonObj) throws JSONException {
		String money = jsonObj.getString("Money");
		NdVirtualCurrencyType currencyType = NdVirtualCurrencyType.BEAN91;
		if (null != money && !money.trim().equals("")) {
			if (!money.equals("0")) {
				if (money.equals("1")) {
					currencyType = NdVirtualCurrencyType.CUSTOM;
				}
			}
		}
		
		feeInfo.setVirtualCurrencyType(currencyType);
		
		boolean isUsableOnlyOnPurchasedDevice = false;
		int Limited = jsonObj.getInt("Limited");
		if (Limited == 0) {
			isUsableOnlyOnPurchasedDevice = false;
		} else {
			isUsableOnlyOnPurchasedDevice = true;
		}
		feeInfo.setUsableOnlyOnPurchasedDevice(isUsableOnlyOnPurchasedDevice);
	}
	
	// Handle the response
	private void handleResponse(int reqId) {
		// Read the buffer first, because cancelRequest removes it from pendingBuffers.
		BufferData bufferData = pendingBuffers.get(reqId);
		cancelRequest();
		if (null == bufferData.getByteBuffer() || 0 == bufferData.getByteBuffer().length) {
			deliverResult(-3, null);
			return;
		}
		
		response = new ResponseParser(bufferData.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		} else {
			int errorCode = response.getResultCode();
			switch (errorCode) {
			case 0:
				Logger.info(tag, "success request data!", context);	
				parseProductInfo(errorCode);
				break;
			case 2:
				Logger.error(tag, "this error code is "+errorCode, context);	
				// clear the login state
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				// After the shared SessionState fields are cleared, code 2 is delivered with no
				// product.
				deliverResult(errorCode, null);
				break;
			default:
				Logger.error(tag, "this error code is "+errorCode, context);	
				deliverResult(errorCode, null);								//return the specific error code
			}
		}
	}
	
	// Parse product info
	private void parseProductInfo(int errorCode) {
		NdProductInfo productInfo = new NdProductInfo();
		productInfo.setProductId(response.getString("ProductId"));
		productInfo.setProductName(response.getString("ProductName"));
		String cateId = response.getString("CateId");
		// A blank CateId is stored as null rather than as an empty string.
		productInfo.setCateId(cateId.trim().equals("") ? null : cateId);
		
		String originPriceText = response.getString("OriginPrice");
		if (null != originPriceText && !originPriceText.trim().equals("")) {
			// The price is rounded to two decimals by formatting and reparsing, e.g. "9.999"
			// becomes "10.00" and then 10.0; the US symbols keep the decimal separator a dot, so
			// Double.parseDouble accepts the text whatever the default locale. A blank or missing
			// price leaves the setter uncalled.
			double orginPrice = Double.parseDouble(originPriceText);
			originPriceText = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(orginPrice);
			productInfo.setOrignPrice(Double.parseDouble(originPriceText));
		}
	
		
		String salePriceText = response.getString("SalePrice");
		if (null != salePriceText && !salePriceText.trim().equals("")) {
			double salePrice = Double.parseDouble(salePriceText);
			salePriceText = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(salePrice);
			// Same two-decimal rounding as the original price.
			productInfo.setSalePrice(Double.parseDouble(salePriceText));
		}
		
		String CheckSum = response.getString("CheckSum");
		// A blank checksum is stored as null.
		productInfo.setCheckSum(CheckSum.trim().equals("") ? null : CheckSum);
		
		String unit = response.getString("Unit");
		// A missing Unit or the literal text null becomes an empty string; GoodsDesc below gets
		// the same treatment.
		if (unit == null || "null".equals(unit.trim())) {
			productInfo.setUnit("");
		} else {
			productInfo.setUnit(unit);
		}
		
		
		String productDesc = response.getString("GoodsDesc");
		if (productDesc == null || "null".equals(productDesc.trim())) {
			productInfo.setDesc("");
		} else {
			productInfo.setDesc(productDesc);
		}

		NdFeeInfo feeInfo = new NdFeeInfo();
		String feeType = response.getString("FeeType");
		// FeeType defaults to 0 when blank or missing, which skips both bit branches and parses
		// only currency data through the else branch below.
		int feeTyper = 0;
		if (null != feeType && !feeType.trim().equals("")) {
			feeTyper = Integer.parseInt(feeType);
		}
		feeInfo.setFeeType(feeTyper);
		
		// Bit value 2 selects subscription data. The bit tests are independent: FeeType 6 parses
		// both subscription and consumer data from the same FeeInfo JSON, and FeeType 2 also
		// reaches the else branch of the bit 4 test, running parseFeeCurrency a second time with
		// the same values.
		if ((feeTyper & 2) != 0) {
			try {
				String sFeeInfo = response.getString("FeeInfo");
				JSONObject jsonObj;
				jsonObj = new JSONObject(sFeeInfo);
				NdFeeInfoSubscribe feeInfoSubscribe = new NdFeeInfoSubscribe();
				// A missing AuthCntPerGoods or TimeLong jumps to the catch before the subscription
				// object is attached, so feeInfo then carries no subscription data.
				feeInfoSubscribe.setAuthCntPerGoods(jsonObj.getInt("AuthCntPerGoods"));
				feeInfoSubscribe.setTimeLong(jsonObj.getInt("TimeLong"));
				feeInfo.setFeeInfoSubscribe(feeInfoSubscribe);
				parseFeeCurrency(feeInfo, jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Bit value 4 selects consumer data; when that bit is clear, the else branch still parses
		// FeeInfo for its currency and device fields.
		if ((feeTyper & 4) != 0) {
			try {
				String sFeeInfo = response.getString("FeeInfo");
				JSONObject jsonObj = new JSONObject(sFeeInfo);
				NdFeeInfoConsumer feeInfoConsumer = new NdFeeInfoConsumer();
				feeInfoConsumer.setBuyLimitPerUser(jsonObj.getInt("BuyLimitPerUser"));
				String limitTimePeriod = jsonObj.optString("LimitTimePeriod", null);
				// LimitTimePeriod is split on commas, e.g. "a,b" gives two entries; a missing or
				// empty value, or the literal null, gives an empty array rather than null.
				if (null != limitTimePeriod && 0 < limitTimePeriod.length() 
						&& !"null".equals(limitTimePeriod.trim())) {
					feeInfoConsumer.setLimitTimePeriod(limitTimePeriod.split(","));
				} else {
					feeInfoConsumer.setLimitTimePeriod(new String[0]);
				}
				
				// StockCount is read after the periods, so a missing StockCount drops the whole
				// consumer object even though the earlier fields parsed.
				feeInfoConsumer.setStockCount(jsonObj.getInt("StockCount"));
				feeInfo.setFeeInfoConsumer(feeInfoConsumer);
				parseFeeCurrency(feeInfo, jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				String sFeeInfo = response.getString("FeeInfo");
				JSONObject jsonObj;
				jsonObj = new JSONObject(sFeeInfo);
				parseFeeCurrency(feeInfo, jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// feeInfo is attached even when every fee branch failed, so whenever parsing reaches this
		// point the listener gets a fee object.
		productInfo.setFeeInfo(feeInfo);
		deliverResult(errorCode, productInfo);
	}
	
	// Build request parameters
	private HashMap<String, String> buildRequestParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ProductId", productId);
		return params;
	}
	
	// Set up message handler
	private void setupMessageHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int result) {
				// Replies carrying any id other than the current requestId are ignored.
				if (requestId == ProductInfoRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int errorCode) {
				// A nonzero connection error cancels the transfer and reports -2.
				if (0 != errorCode && requestId == ProductInfoRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int errorCode, Exception e) {
				if (requestId == ProductInfoRequest.this.requestId && 0 != errorCode) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}
			
	// Build request body
	private byte[] buildRequestBody() {
		PacketBuilder builder = new PacketBuilder((byte) 0, commandId, context);
		byte[] senddata = builder.buildWithParams(buildRequestParams());
		return senddata;
	}
	
	// Send the request to server
	private int sendRequest() {
		BufferData bfdata = new BufferData();
		// The buffer is keyed by the returned id so that handleResponse can find it when the reply
		// completes.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.SERVER_URL, buildRequestBody(), bfdata, null, messageHandler, context);	
		pendingBuffers.put(requestId, bfdata);
		return requestId;
	}
	
	// Cancel product info request
	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingBuffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Request product info
	public int requestProductInfo(String productId, Context context, NdCallbackListener<NdProductInfo> listener) {
		// productId must be stored before sendRequest, since buildRequestParams reads it to build
		// the packet.
		this.context = context;
		this.listener = listener;
		this.productId = productId;
		
		setupMessageHandler();
		
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
