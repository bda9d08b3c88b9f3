/*
 * Asks the user server whether payment is possible for a phone number and reports an integer
 * result to the listener. requestCanPay stores the number, context and listener. setupHandler then
 * registers network callbacks, and sendRequest posts the packet that buildRequest makes from
 * buildParams. The transfer engine later calls back with a transfer id, and only events whose id
 * matches requestId are handled. Each handled path cancels the transfer and delivers a code with
 * either the parsed value or null.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

/**
 * 是否能够支付
 * 
 */
public class CanPayRequest extends BaseRequest {

	private ResponseParser response;

	/**
	 * Id returned by netPostGetData; the callbacks compare against it, and cancelRequest uses it
	 * to stop the transfer and drop its buffer.
	 */
	private int requestId;

	private String phoneNum;

	/**
	 * Response buffers keyed by transfer id; the engine fills the buffer passed to netPostGetData,
	 * and handleResponse reads it back through this map.
	 */
	private HashMap<Integer, BufferData> buffers = new HashMap<Integer, BufferData>();

	private MessageHandler handler;

	private void handleResponse(int mid) {
		// The buffer is fetched before cancelRequest because that call removes it from the map.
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

				String canPay = response.getValue("CanPayType");

				// A missing or blank CanPayType is treated as "0", so the listener gets 0 instead
				// of a parse of an empty string.
				if (null == canPay || canPay.trim().equals("".trim())) {
					canPay = "0";
				}

				// A successful reply also marks the shared session as having a phone number.
				SessionState.hasPhoneNum = 1;

				deliverResult(code, Integer.valueOf(canPay));

				break;
			}
			case 2: {
				Logger.error(tag, "this error code is " + code, context);
				// Result code 2 clears the shared login flag and session id before the code is
				// reported.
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

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap<String, String>();
		params.putParam("PhoneNum", phoneNum);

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

				// A nonzero state code while connecting for this transfer is reported as -2, the
				// same code used for a processing error.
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
				if (mid == requestId && messageType != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}

		});
	}

	private byte[] buildRequest() {
		PacketBuilder builder = new PacketBuilder((byte) 0, (short) 6, context);
		return builder.buildWithParams(buildParams());
	}

	private int sendRequest() {
		BufferData buffer = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.USER_SERVER_URL, buildRequest(), buffer, null,
				handler, context);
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
	 * Returns the transfer id; setupHandler must run before sendRequest because the handler is
	 * passed into the post call.
	 */
	public int requestCanPay(String phoneNum, Context context, NdCallbackListener<Integer> listener) {
		this.phoneNum = phoneNum;
		this.context = context;
		this.listener = listener;
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
