/*
 * Submits one purchase order to ServerConfig.paymentUrl and reports the outcome both to the
 * listener and into SessionState.orderStates, keyed by the order serial. requestPay stores the
 * order fields, context and listener, builds the MessageHandler and posts; the handler acts only
 * for the current requestId. Every outcome first records the mapped code for the serial and then
 * calls deliverResult. This includes -2 for connect or processing failure and -3 for empty or
 * invalid bodies. On a parsed reply, a Balance field updates SessionState.balance and becomes the
 * delivered data.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.util.ErrorCodeMapper;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class PayOrderRequest extends BaseRequest {
	private String orderSerial;

	private String productId;

	private String productName;

	private String productPrice;

	private String productOriginalPrice;

	private String productCount;

	private String payDescription;

	private ResponseParser response;

	private MessageHandler handler;

	private int requestId;

	private HashMap<Integer, BufferData> responses = new HashMap<Integer, BufferData>();

	private void handleResponse(final int requestId) {
		// The buffer is fetched before cancelRequest, because that call removes this id's entry.
		final BufferData respData = this.responses.get(requestId);
		cancelRequest();
		if (respData.getByteBuffer() == null || respData.getByteBuffer().length == 0) {
			// The order is marked -3 before the listener hears of it, the same as on every other
			// path.
			this.updateOrderState(-3);
			deliverResult(-3, null);
			return;
		}
		response = new ResponseParser(respData.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			this.updateOrderState(-3);
			deliverResult(-3, null);
		} else {
			final String resultCd = response.getString("ResultCode");
			// A missing or blank ResultCode leaves the header's code; a non-numeric one gives 2001.
			int errorCd = response.getResultCode();
			// The body's ResultCode overrides the header code. For example, " 17 " is trimmed and
			// gives 17.
			if (resultCd != null && !resultCd.trim().equals("")) {
				try {
					errorCd = Integer.parseInt(resultCd.trim());
				} catch (NumberFormatException e) {
					errorCd = 2001;
				}
			}
			switch (errorCd) {
			case 0:
				Logger.info(tag, "success request data!", context);
				break;
			case 2:
				Logger.error(tag, "this error code is " + errorCd, context);
				// Code 2 clears the login flag and session id; the order state and callback still
				// follow.
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				break;
			default:
				Logger.error(tag, "this error code is " + errorCd, context);
				break;
			}
			// The order state is written before deliverResult, so a listener reading
			// SessionState.orderStates already sees this outcome.
			this.updateOrderState(errorCd);
			final String balance = response.getString("Balance");
			// The Balance string is stored in SessionState as given, even when it is no number.
			// The delivered value is its Double form; for example, "12.5" gives 12.5.
			if (balance != null) {
				SessionState.balance = balance;
				Double value = null;
				try {
					value = Double.valueOf(Double.parseDouble(balance));
				} catch (Exception e) {
					// a balance that is no number is delivered as null
				}
				deliverResult(errorCd, value);
			} else {
				// Without a Balance field, the code is delivered with null data.
				deliverResult(errorCd, null);
			}
		}
	}

	private void updateOrderState(final int errorCd) {
		// The map is created on first use. A repeated order serial overwrites the earlier state.
		if (SessionState.orderStates == null) {
			SessionState.orderStates = new HashMap<String, String>();
		}
		// The stored value is the code after ErrorCodeMapper.map, as a string, not the raw server
		// code.
		SessionState.orderStates.put(orderSerial, String.valueOf(ErrorCodeMapper.map(errorCd)));
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		final ParamMap params = new ParamMap();
		// All seven order fields are sent as strings, unchanged from requestPay.
		params.add("CooOrderSerial", this.orderSerial);
		params.add("ProductId", this.productId);
		params.add("ProductName", this.productName);
		params.add("ProductPrice", this.productPrice);
		params.add("ProductOrginalPrice", this.productOriginalPrice);
		params.add("ProductCount", this.productCount);
		params.add("PayDescription", this.payDescription);
		return params;
	}

	private void setupHandler() {
		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(final int requestIndex, final int param) {
				if (requestIndex == requestId) {
					handleResponse(requestIndex);
				}
			}
		});
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(final int requestIndex, final int paramInt) {
				if (paramInt != 0 && requestIndex == requestId) {
					// The failure is recorded against the order before the transfer is cancelled
					// and the listener is called.
					updateOrderState(-2);
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(final int requestIndex, final int paramInt, final Exception e) {
				if (requestIndex == requestId && paramInt != 0) {
					updateOrderState(-2);
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private byte[] buildRequest() {
		// Type 2 and command 104 are fixed for this request; the body comes from buildParams.
		final PacketBuilder builder = new PacketBuilder((byte) 2, (short) 104, context);
		return builder.buildWithParams(buildParams());
	}

	private int sendRequest() {
		final BufferData respData = new BufferData();
		this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.paymentUrl, buildRequest(),
				respData, null, this.handler, context);
		this.responses.put(this.requestId, respData);
		return this.requestId;
	}

	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
			this.responses.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int requestPay(final String orderSerial, final String productId, final String productName,
			final String productPrice, final String productOriginalPrice, final String productCount,
			final String payDescription, final Context context, final NdCallbackListener callback) {
		this.orderSerial = orderSerial;
		this.productId = productId;
		this.productName = productName;
		this.productPrice = productPrice;
		this.productOriginalPrice = productOriginalPrice;
		this.productCount = productCount;
		this.payDescription = payDescription;
		this.context = context;
		this.listener = callback;
		// The handler must exist before sendRequest, since it is passed into the post.
		this.setupHandler();
		Logger.info(tag, "begin request data!", context);
		return this.sendRequest();
	}

}
