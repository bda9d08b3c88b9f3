/*
 * Looks up an order by its serial and returns it to the listener as an NdPayForAnotherOrder.
 * requestOrder stores the serial, context and listener and builds the callbacks. It then posts a
 * packet whose params hold OrderSerial to the pay-for-another server URL. On completion for the
 * matching transfer id, the reply is checked and its content converted into the order object.
 * Other outcomes deliver a result code with null, and code 2 also clears the logged-in flag and
 * session id.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdPayForAnotherOrder;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 代充值订单
 * 
 */
public class PayForAnotherOrderRequest extends BaseRequest<NdPayForAnotherOrder> {

	private ResponseParser response;

	/**
	 * Command code handed to PacketBuilder in buildRequest.
	 */
	private short commandCode = 0x6b;

	private int requestId;

	private String orderSerial;

	private HashMap<Integer, BufferData> buffers = new HashMap<Integer, BufferData>();

	private MessageHandler handler;

	private void handleResponse(int mid) {
		// Fetched before cancelRequest, which removes the entry for requestId.
		BufferData buffer = buffers.get(mid);
		cancelRequest();
		if (null == buffer.getByteBuffer() || 0 == buffer.getByteBuffer().length) {
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(buffer.getByteBuffer());

		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);

		} else {
			int code = response.getResultCode();
			switch (code) {
			case 0: {
				Logger.info(tag, "success request data!", context);

				parseOrder(code);

				break;
			}
			case 2: {
				Logger.error(tag, "this error code is " + code, context);
				SessionState.loggedIn = false;
				SessionState.sessionId = null;

				deliverResult(code, null);
				break;
			}
			default: {
				Logger.error(tag, "this error code is " + code, context);

				deliverResult(code, null);
			}
			}
		}
	}

	private void parseOrder(int code) {
		// If the content is not valid JSON, the exception is printed and order stays null, so the
		// listener still gets code 0 but a null order.
		NdPayForAnotherOrder order = null;
		try {
			order = new NdPayForAnotherOrder(response.getContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		deliverResult(code, order);
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		// A plain HashMap is used; OrderSerial is put exactly as given, and a HashMap accepts a
		// null value.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("OrderSerial", orderSerial);

		return params;
	}

	private void setupHandler() {
		handler = new MessageHandler();

		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int mid, int transferedBytes) {
				if (mid == requestId) {
					handleResponse(mid);
				}
			}
		});

		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int mid, int stateCode) {

				if (stateCode != 0) {
					if (mid == requestId) {
						cancelRequest();
						deliverResult(-2, null);
					}
				}
			}

		});

		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

			@Override
			public void onProcessError(int mid, int messageType, Exception ex) {
				// Cancels first so the buffer entry for this id is removed, then reports -2.
				if (mid == requestId && messageType != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}

		});
	}

	private byte[] buildRequest() {
		// Built with a first argument of 2 and with commandCode, then filled from buildParams.
		PacketBuilder builder = new PacketBuilder((byte) 2,
				commandCode, context);
		return builder.buildWithParams(buildParams());
	}

	private int sendRequest() {
		BufferData buffer = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.PAY_FOR_ANOTHER_URL,
				buildRequest(), buffer, null, handler, context);
		buffers.put(requestId, buffer);
		return requestId;
	}

	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
			buffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the transfer id from sendRequest; the order itself arrives later through the
	 * listener.
	 */
	public int requestOrder(String orderSerial, Context context, NdCallbackListener<NdPayForAnotherOrder> listener) {
		this.orderSerial = orderSerial;
		this.context = context;
		this.listener = listener;
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
