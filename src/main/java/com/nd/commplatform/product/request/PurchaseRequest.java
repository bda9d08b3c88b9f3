/*
 * Asks the server to start a purchase of a product and turns the reply into an
 * NdReqPurchaseResultInfo. requestPurchase stores the app id, product id, count, optional extra
 * parameter, context and listener, installs a fresh MessageHandler and posts the packet, keeping
 * the response buffer in pendingBuffers under the returned id. On completion handleResponse
 * validates the reply, and for code 0 parsePurchaseResult reads CanBuy and then either the error
 * details or the order serial. Empty or invalid bodies yield -3, transport errors -2, and other
 * codes pass through with a null result.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdReqPurchaseResultInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class PurchaseRequest extends BaseRequest {
	
	// The command for purchase
	private final short commandId = 604;
	private int appId;
	private String productId;
	private int buyCount;
	private String extParam;
	
	// Response parser
	private ResponseParser response;
	
	/**
	 * Id of the latest transfer; callbacks for any other id are ignored, and cancelRequest uses it
	 * as the map key.
	 */
	private int requestId;
	
	// The message handler
	private MessageHandler   messageHandler;
	
	// The data cache
	private HashMap<Integer, BufferData> pendingBuffers = new HashMap<Integer, BufferData>();
	
	// Handle the response
	private void handleResponse(int reqId) {
		// The buffer must be read before cancelRequest removes it from pendingBuffers.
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
				parsePurchaseResult(errorCode);
				break;
			case 2:
				Logger.error(tag, "this error code is "+errorCode, context);	
				// clear the login state
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				// Code 2 is delivered with no result after the shared SessionState fields are
				// cleared.
				deliverResult(errorCode, null);
				break;
			default:
				Logger.error(tag, "this error code is "+errorCode, context);	
				deliverResult(errorCode, null);								//return the specific error code
			}
		}
	}

	// Parse Purchase Result
	private void parsePurchaseResult(int errorCode) {
		NdReqPurchaseResultInfo reqPurchaseResultInfo = new NdReqPurchaseResultInfo();
		String canBuy = response.getString("CanBuy");
		// CanBuy starts false, so only the exact text "1" enables it; "0", blank text, a missing
		// value or anything else such as "true" leaves it false.
		reqPurchaseResultInfo.setCanBuy(false);
		if (null != canBuy && !canBuy.trim().equals("".trim())) {
			if (canBuy.equals("1")) {
				reqPurchaseResultInfo.setCanBuy(true);
			} else if (canBuy.equals("0")) {
				reqPurchaseResultInfo.setCanBuy(false);
			}
		}
		
		if (!reqPurchaseResultInfo.isCanBuy()) {
			// A refused purchase carries ErrDesc and ErrCode; a missing or non-numeric ErrCode is
			// caught and leaves the code unset, while the description is still kept.
			reqPurchaseResultInfo.setErrDesc(response.getString("ErrDesc"));
			try {
				reqPurchaseResultInfo.setErrCode(Integer.parseInt(response.getString("ErrCode")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (reqPurchaseResultInfo.isCanBuy()) {
			// OrderSerial is read only when buying is allowed, so this method never sets one on a
			// refused result.
			reqPurchaseResultInfo.setOrderSerial(response.getString("OrderSerial"));
		}
		
		// Delivered with code 0 even when CanBuy is false; the refusal is reported inside the
		// result object.
		deliverResult(errorCode, reqPurchaseResultInfo);
	}
	
	// Build request parameters
	private HashMap<String, String> buildRequestParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AppId", String.valueOf(appId));
		params.put("ProductId", productId);
		// buyCount is sent as its decimal text, e.g. 3 becomes "3".
		params.put("BuyCount", String.valueOf(buyCount));
		// When extParam is null, the ExtParam key is left out of the packet entirely rather than
		// sent empty.
		if (null != extParam) {
			params.put("ExtParam", extParam);
		}
		
		return params;
	}
	
	// Set up message handler
	private void setupMessageHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int result) {
				// Replies for ids other than the current requestId are ignored.
				if (requestId == PurchaseRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int errorCode) {
				if (0 != errorCode && requestId == PurchaseRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int errorCode, Exception e) {
				if (requestId == PurchaseRequest.this.requestId && 0 != errorCode) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}
			
	// Build request body
	private byte[] buildRequestBody() {
		// The first builder argument is 2 here, while the other product requests pass 0.
		PacketBuilder builder = new PacketBuilder((byte) 2, commandId, context);
		byte[] senddata = builder.buildWithParams(buildRequestParams());
		return senddata;
	}
	
	// Send the request to server
	private int sendRequest() {
		BufferData bfdata = new BufferData();
		// The id is stored and used as the pendingBuffers key before any callback can look the
		// buffer up.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.SERVER_URL, buildRequestBody(), bfdata, null, messageHandler, context);	
		pendingBuffers.put(requestId, bfdata);
		return requestId;
	}
	
	// Cancel purchase request
	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingBuffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Request purchase
	public int requestPurchase(int appId, String productId, int buyCount, String extParam, 
			Context context, NdCallbackListener<NdReqPurchaseResultInfo> listener) {
		// All request fields must be set before sendRequest, since buildRequestParams reads appId,
		// productId, buyCount and extParam.
		this.context = context;
		this.listener = listener;
		this.appId = appId;
		this.productId = productId;
		this.buyCount = buyCount;
		this.extParam = extParam;
		
		setupMessageHandler();
		
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
