/*
 * Queries the account balance. queryBalance stores the context and listener, builds a message
 * handler whose three callbacks react only to the transfer id in requestId, then posts a
 * header-only packet and keeps its receive buffer in pendingData under that id. When the transfer
 * completes, onResponse cancels it, checks the reply and routes by result code. Code 0 goes
 * through parseBalance, which writes the password flags and the raw balance into the shared
 * SessionState and then hands a Double to the listener. Connection or transport failures report
 * -2, and empty or unreadable replies report -3.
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

public class BalanceRequest extends BaseRequest<Double>{

	/**
	 * Id of the live transfer. Callbacks carrying any other id are ignored, and cancelRequest
	 * cancels by it. Each sendRequest overwrites it.
	 */
	private int requestId;
	/**
	 * Receive buffers keyed by transfer id. Each buffer is handed to the transfer in sendRequest
	 * and read back in onResponse.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private ResponseParser response;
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
			parseBalance(code);
			break;
		case 2:
			Logger.warn(tag, "this error code is " + code, context);
			// Code 2 also clears the shared login flag and session id, so code reading
			// SessionState afterwards sees no session.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(code, null);
			break;
		default:
			Logger.warn(tag, "this error code is " + code, context);
			deliverResult(code, null);
			break;
		}
	}
	
	private void parseBalance(int code)
	{
		SessionState.needCheckPayPassword = response
				.getString("NeedCheckPayPassword");
		String szHasPassword = response.getString("HasPassword");
		// A missing HasPassword counts as having a password. Otherwise only "1" after trimming
		// gives true, so "0", "" or "yes" all give false.
		if (szHasPassword == null)
		{
			SessionState.hasPassword = true;
		} else if (szHasPassword.trim().equals("1"))
		{
			SessionState.hasPassword = true;
		} else
		{
			SessionState.hasPassword = false;
		}
		String szBalance = response.getString("Balance");
		// The raw string is stored before parsing, so SessionState.balance holds it even when the
		// parse below fails.
		SessionState.balance = szBalance;
		
		// A blank balance counts as 0; one that is no number makes the reply unreadable (-3).
		double balance = 0;
		if (szBalance != null)
		{
			if (szBalance.length() > 0) {
				try {
					balance = Double.parseDouble(szBalance);
				} catch (NumberFormatException e) {
					deliverResult(-3, null);
					return;
				}
			}
		}
		deliverResult(code, Double.valueOf(balance));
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
				// A nonzero obj from the connect callback is treated as a failed connection for
				// this transfer and reported as -2.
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
		// The balance query sends no parameters, so the packet is only its header.
		PacketBuilder builder = new PacketBuilder(
				(byte) 0, (short) 103,
				context);
		return builder.buildHeader();
	}

	private int sendRequest()
	{
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance()
				.netPostGetData(ServerConfig.balanceUrl,
						buildRequestBytes(), bufferData, null, messageHandler,
						context);

		pendingData.put(requestId, bufferData);

		return requestId;
	}
	
	private void cancelRequest() {
		try {
			// Any exception from cancelling is printed and swallowed, so the result delivery that
			// follows each call still runs.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int queryBalance(Context context, NdCallbackListener<Double> listener) {
		this.context = context;
		this.listener = listener;
		setupMessageHandler();
		Logger.info(tag, "begin request data!", context);
		// Returns the transfer id at once; the result reaches the listener later through the
		// handler callbacks.
		return sendRequest();
	}
}
