/*
 * Submits a virtual-currency payment for a product and reports the server's verdict to the
 * listener. requestVirtualPay stores the product id, count and optional description, and
 * buildParams reads them when sendRequest posts the packet; the response buffer is kept under the
 * returned request id. On completion handleResponse checks the reply. For code 0,
 * parseVirtualPayResult fills the purchase result and writes the returned balance into
 * SessionState. Connection and transfer failures deliver -2, and empty or invalid replies -3.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.util.Logger;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

/**
 * 虚拟币支付
 * 
 */
public class VirtualPayRequest extends BaseRequest {
	private final short commandId = 0x026E; // 命令ID： 622 虚拟币支付

	private MessageHandler messageHandler;

	private HashMap<Integer, BufferData> buffers = new HashMap<Integer, BufferData>();

	private int requestId;

	private ResponseParser response;

	private String productId;
	private int productCount;
	private String payDescription;

	/**
	 * The buffer is fetched before cancelRequest removes it from the map.
	 */
	private void handleResponse(int requestId) {
		BufferData bufferData = buffers.get(requestId);
		cancelRequest();

		if (null == bufferData.getByteBuffer()
				|| bufferData.getByteBuffer().length == 0) {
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
			parseVirtualPayResult(code);
			break;
		// Code 2 clears the shared login state.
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
	 * CanBuy defaults to false, and only the exact text "1" sets it true, so a missing or
	 * unexpected value reads as not buyable.
	 */
	private void parseVirtualPayResult(int code) {
		NdVirtualPayResult virtualPayResult = new NdVirtualPayResult();
		String canBuy = response.getString("CanBuy");
		virtualPayResult.setCanBuy(false);
		if (null != canBuy && !canBuy.trim().equals("".trim())) {
			if (canBuy.equals("1")) {
				virtualPayResult.setCanBuy(true);
			} else if (canBuy.equals("0")) {
				virtualPayResult.setCanBuy(false);
			}
		}
		// Error details are read only when the purchase is refused. A missing or non-numeric
		// ErrCode is caught here and leaves the error code unset.
		if (!virtualPayResult.isCanBuy()) {
			virtualPayResult.setErrDesc(response.getString("ErrDesc"));
			try {
				String errCode = response.getString("ErrCode");
				virtualPayResult.setErrorCode(Integer.parseInt(errCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The raw Balance string, possibly null, replaces the shared balance without any
		// formatting.
		final String balance = response.getString("Balance");
		SessionState.virtualBalance = balance;
		if (null != balance && balance.length() > 0) {
		}
		// The result's order serial is never null; a missing value becomes an empty string.
		String orderSerial = response.getString("OrderSerial");
		if (null == orderSerial) {
			orderSerial = "";
		}
		virtualPayResult.setOrderSerial(orderSerial);
		deliverResult(code, virtualPayResult);
	}

	/**
	 * PayDescription is sent only when non-null, while ProductId is put as given.
	 */
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ProductId", productId);
		params.put("ProductCount", String.valueOf(productCount));
		if (null != payDescription) {
			params.put("PayDescription", payDescription);
		}
		return params;
	}

	/**
	 * Listeners act only on the current request id. A nonzero connect or transfer result cancels
	 * the transfer and delivers -2.
	 */
	private void setupHandler() {
		messageHandler = new MessageHandler();
		messageHandler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					@Override
					public void onProcessComplete(int requestId, int dataLen) {
						if (requestId == VirtualPayRequest.this.requestId) {
							VirtualPayRequest.this.handleResponse(requestId);
						}
					}
				});
		messageHandler
				.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
					// 建立连接后触发，result 非 0 表示失败
					@Override
					public void onBuildConnect(int requestId, int result) {
						if (result != 0) {
							if (requestId == VirtualPayRequest.this.requestId) {
								cancelRequest();
								VirtualPayRequest.this.deliverResult(
										-2, null);
							}
						}
					}
				});
		messageHandler
				.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
					@Override
					public void onProcessError(int requestId, int result,
							Exception e) {
						if (requestId == VirtualPayRequest.this.requestId) {
							if (result != 0) {
								cancelRequest();
								VirtualPayRequest.this.deliverResult(
										-2,
										null);
							}
						}
					}
				});
	}

	/**
	 * Unlike the balance query, this packet carries the parameters from buildParams.
	 */
	private byte[] buildPacket() {
		PacketBuilder packetBuilder = new PacketBuilder((byte) 2,
				commandId, context);
		return packetBuilder.buildWithParams(buildParams());
	}

	/**
	 * The fields set here are read by buildParams during sendRequest, so they must be assigned
	 * first. Returns the request id; the verdict arrives later through listener.
	 */
	public int requestVirtualPay(String productId, int productCount,
			String payDescription, Context context, NdCallbackListener<NdVirtualPayResult> listener) {
		this.context = context;
		this.listener = listener;
		this.productId = productId;
		this.productCount = productCount;
		this.payDescription = payDescription;
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}

	private int sendRequest() {
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.url, buildPacket(),
				bufferData, null, messageHandler, context);
		buffers.put(requestId, bufferData);
		return requestId;
	}

	/**
	 * Exceptions while cancelling are printed and swallowed, so callers still deliver a result.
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
