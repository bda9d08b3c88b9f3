/*
 * Sends one user name to the server and reports only the result code. queryByUserName stores the
 * name, sets up the transfer callbacks and posts the packet. After a valid reply, the server's
 * code goes to the listener with null data, and code 2 also clears the login flag and the session
 * id in SessionState. Empty or invalid replies give -3, and connect or transport errors give -2.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class UserNameRequest extends BaseRequest {

	private int requestId;
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	/**
	 * Command code placed in the packet header by buildRequestBytes.
	 */
	private short commandCode = 18;
	private ResponseParser response;
	private String userName;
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
		// Every branch reaches this single delivery, so the code only changes the logging and the
		// session clearing.
		deliverResult(code, null);
	}

	private HashMap<String, String> buildRequestParams()
	{
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The name is the only body parameter; a null userName is stored as a null value in the
		// map.
		paramMap.put("UserName", userName);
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
				// Only callbacks for the current transfer id are handled; others are ignored.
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
				(byte) 0, commandCode,
				context);
		return builder.buildWithParams(buildRequestParams());
	}

	private int sendRequest()
	{
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance()
				.netPostGetData(ServerConfig.baseUrl,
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
	 * Each call replaces the handler and requestId, so callbacks left over from an earlier
	 * transfer on this object are ignored. Returns the new transfer id.
	 */
	public int queryByUserName(String userName, Context context, NdCallbackListener listener) {
		this.userName = userName;
		this.context = context;
		this.listener = listener;
		setupMessageHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
