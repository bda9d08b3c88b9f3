/*
 * Requests a payment for a fee with command 208 against ServerConfig.PAY_URL and, on success,
 * delivers the PayUrl string from the reply. requestPay stores the fee, context and callback,
 * builds the handler before sending because the transfer needs it, and returns the transfer id.
 * Replies are matched to this object by requestId and read from pendingData. Failures deliver null
 * with -3 for empty or invalid data, -2 for transport errors, or the server's own code.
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

public class PayRequest extends BaseRequest 
{
	private short		      command = 208;
	private MessageHandler    messageHandler;
	private ResponseParser    response;
	private int               fee;
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	private int               requestId;


	private void onResponse(int requestID) 
	{
		// Fetched before cancelRequest, which removes the entry for this id.
		BufferData bufferData = this.pendingData.get(requestID);
		this.cancelRequest();
		if (bufferData.getByteBuffer() == null
				|| bufferData.getByteBuffer().length == 0) 
		{
			this.deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(bufferData.getByteBuffer());
		if (!response.isValid()) 
		{
			Logger.error(tag, "Invalid data!", context);
			this.deliverResult(-3,
					null);
			return;
		}

		int rspCode = response.getCode();
		switch (rspCode) 
		{
		case 0:
			Logger.debug(tag, "success request data!", context);
			parsePayUrl(rspCode);
			break;
		case 2:
			Logger.error(tag, "this error code is " + rspCode, context);
			// Code 2 clears the shared static session so the user is treated as logged out.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(rspCode, null);
			break;
		default:
			Logger.error(tag, "this error code is " + rspCode, context);
			deliverResult(rspCode, null);
			break;
		}
	}

	private void parsePayUrl(int rspCode)
	{
		// Whatever getString returns for PayUrl is delivered as it is, with no further check.
		String payUrl = response.getString("PayUrl");
		deliverResult(rspCode, payUrl);
	}

	private HashMap<String, String> buildParams() 
	{
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		// The fee is sent as its decimal string, for example 150 becomes "150", and no range check
		// is made, so 0 or a negative fee is sent too.
		params.addParam("Fee", String.valueOf(fee));

		return params;
	}

	private void setupHandler() 
	{
		this.messageHandler = new MessageHandler();
		this.messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() 
		{
			@Override
			public void onProcessComplete(int requestID, int what) 
			{
				if (requestID == requestId)
					onResponse(requestID);
			}
		});
		this.messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() 
		{
			@Override
			public void onBuildConnect(int requestID, int what) 
			{
				// Only a non-zero what for this transfer cancels it and delivers -2.
				if (what != 0) 
				{
					if (requestID == requestId)
					{
						cancelRequest();
						deliverResult(-2,
								null);
					}
				}
			}
		});
		this.messageHandler
				.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() 
				{
					@Override
					public void onProcessError(int requestID, int what,
							Exception exception) 
					{
						if (requestID == requestId) 
						{
							if (what != 0)
							{
								cancelRequest();
								deliverResult(
										-2,
										null);
							}
						}
					}
				});
	}

	private byte[] buildRequestBytes() 
	{
		return (new PacketBuilder((byte) 2, command,
				this.context).buildWithParams(buildParams()));
	}

	private int sendRequest() 
	{
		BufferData bufferData = new BufferData();
		// The id returned by the post becomes requestId, and the listeners compare against it.
		this.requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.PAY_URL, buildRequestBytes(), bufferData, null,
				this.messageHandler, this.context);
		this.pendingData.put(Integer.valueOf(this.requestId), bufferData);
		return requestId;
	}

	private void cancelRequest() 
	{
		try 
		{
			CNetHttpTransfer.getInstance().netCancelTransfer(this.requestId,
					this.messageHandler);
			// Removed only when the cancel call returns normally, and any exception is printed and
			// ignored.
			this.pendingData.remove(Integer.valueOf(this.requestId));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public int requestPay(int fee, Context aContext, NdCallbackListener callback)
	{
		this.fee = fee;
		this.context = aContext;
		this.listener = callback;
		
		setupHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();	
	}
}
