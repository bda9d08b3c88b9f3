/*
 * Sends a UseSign value to the server and reports only the outcome code back to the caller.
 * requestProductOwnership stores the sign, context and listener, installs a fresh MessageHandler
 * and posts the packet, registering the buffer under the returned id in pendingBuffers. When the
 * reply completes, handleResponse reads and removes that buffer, validates it and calls
 * deliverResult. Every path, success included, passes a null result, so the listener learns only
 * the code. Empty or invalid replies give -3 and transport errors -2.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class ProductOwnershipRequest extends BaseRequest {
	
	// The command for product ownership
	private final short commandId = 609;
	
	// The UseSign request parameter
	private String useSign;
	
	// Response parser
	private ResponseParser response;
	
	/**
	 * Id of the latest transfer, used to filter callbacks and as the key for pendingBuffers and
	 * cancellation.
	 */
	private int requestId;
	
	// The message handler
	private MessageHandler   messageHandler;
	
	// The data cache
	private HashMap<Integer, BufferData> pendingBuffers = new HashMap<Integer, BufferData>();
	
	
	// Handle the response
	private void handleResponse(int reqId) {
		// The buffer must be taken before cancelRequest removes it from the map.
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
				// Success carries no parsed payload; the code 0 is the whole answer.
				deliverResult(errorCode, null);
				break;
			case 2:
				Logger.error(tag, "this error code is "+errorCode, context);	
				// clear the login state
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				// Code 2 is reported only after the shared SessionState fields have been cleared.
				deliverResult(errorCode, null);
				break;
			default:
				Logger.error(tag, "this error code is "+errorCode, context);	
				deliverResult(errorCode, null);								//return the specific error code
			}
		}
	}
		
	// Build request parameters
	private HashMap<String, String> buildRequestParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		// useSign is put into the map as given, so a null value is stored unchanged.
		params.put("UseSign", useSign);
		return params;
	}
	
	// Set up message handler
	private void setupMessageHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int result) {
				// Only the transfer started by the latest call is processed.
				if (requestId == ProductOwnershipRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int errorCode) {
				// A nonzero connection error cancels the transfer and reports -2.
				if (0 != errorCode && requestId == ProductOwnershipRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int errorCode, Exception e) {
				if (requestId == ProductOwnershipRequest.this.requestId && 0 != errorCode) {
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
		// The returned id becomes both the callback filter and the pendingBuffers key.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.SERVER_URL, buildRequestBody(), bfdata, null, messageHandler, context);	
		pendingBuffers.put(requestId, bfdata);
		return requestId;
	}
	
	// Cancel product ownership request
	private void cancelRequest() {
		try {
			// Cancel errors are printed and swallowed so that delivery still happens afterwards.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingBuffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Request product ownership 
	public int requestProductOwnership(String useSign, Context context, NdCallbackListener<NdProductOwnershipInfo> listener) {
		// useSign must be set before sendRequest, since buildRequestParams reads it.
		this.context = context;
		this.useSign = useSign;
		this.listener = listener;
		
		setupMessageHandler();
		
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
