/*
 * Submits a card payment. submitCardPay stores fee, card number, card password and card id in
 * fields, sets up the transfer callbacks, and posts a packet whose body is built from those four
 * values. No payload is read from the reply, so every outcome reaches the listener as a result
 * code with null data: the server code after a valid reply, -3 for an empty or invalid reply, and
 * -2 for connect or transport errors. Code 2 also clears the logged-in flag and the session id in
 * SessionState.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class CardPayRequest extends BaseRequest {

	private int requestId;
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	/**
	 * Command code placed in the packet header by buildRequestBytes.
	 */
	private final short commandCode = 207;
	private ResponseParser response;
	private String fee;
	private String cardNo;
	private String cardPass;
	private String cardId;

	private MessageHandler messageHandler; 
	
	private void onResponse(int handle)
	{
		BufferData bufferData = pendingData.get(handle);
		// The buffer is fetched before cancelling because cancelRequest removes it from
		// pendingData.
		cancelRequest();
		if (bufferData.getByteBuffer() == null
				|| bufferData.getByteBuffer().length == 0)
		{
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(bufferData.getByteBuffer());
		if (!response.isValid())
		{
			Logger.warn(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}

		int code = response.getCode();
		
		// Every branch falls through to the single deliverResult below, so the code only changes
		// the logging and whether the session is cleared.
		switch (code)
		{
		case 0:
			Logger.info(tag, "success request data!", context);
			break;
		case 2:
			Logger.warn(tag, "this error code is " + code, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			break;
		default:
			Logger.warn(tag, "this error code is " + code, context);
			break;
		}
		deliverResult(code, null);
	}

	private HashMap<String, String> buildRequestParams()
	{
		Logger.info("TAG", "Set request parameters!", context);
		// Values come from the fields set in submitCardPay, which must assign them before
		// sendRequest builds the packet.
		ParamMap paramMap = new ParamMap();
		paramMap.putParam("Fee", fee);
		paramMap.putParam("CardNo", cardNo);
		paramMap.putParam("CardPass", cardPass);
		paramMap.putParam("CardId", cardId);
		return paramMap;
	}

	private void setupMessageHandler()
	{
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener()
		{
			public void onProcessComplete(int transId,
					int bitmapDataLengthWhenGif)
			{
				if (transId == requestId)
				{
					onResponse(transId);
				}
			}
		});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener()
		{
			public void onBuildConnect(int transId, int obj)
			{
				// A nonzero obj is treated as a failed connection for this transfer and reported
				// as -2.
				if (obj != 0
						&& transId == requestId)
				{
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});

		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener()
		{

			public void onProcessError(int transId, int responseCode,
					Exception exception)
			{
				if (transId == requestId && responseCode != 0)
				{
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private byte[] buildRequestBytes()
	{
		PacketBuilder builder = new PacketBuilder(
				(byte) 2, commandCode, context);
		// The four card fields become the packet body through buildWithParams.
		return builder.buildWithParams(buildRequestParams());
	}

	private int sendRequest()
	{
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance()
				.netPostGetData(ServerConfig.cardPayUrl,
						buildRequestBytes(), bufferData, null, messageHandler,
						context);

		pendingData.put(requestId, bufferData);

		return requestId;
	}
	
	private void cancelRequest() {
		try {
			// Any exception from cancelling is printed and swallowed, so result delivery still
			// follows.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call builds a new handler and sendRequest replaces requestId. Callbacks left over from
	 * an earlier transfer on this object then fail the id check and are ignored.
	 */
	public int submitCardPay(String fee, String cardNo, String cardPass, String cardId, Context context, NdCallbackListener listener) {
		this.fee = fee;
		this.cardNo = cardNo;
		this.cardPass = cardPass;
		this.cardId = cardId;
		this.context = context;
		this.listener = listener;
		setupMessageHandler();
		Logger.info(tag, "begin request data!", context);
		// Returns the transfer id; the outcome arrives later through the listener.
		return sendRequest();
	}
}
