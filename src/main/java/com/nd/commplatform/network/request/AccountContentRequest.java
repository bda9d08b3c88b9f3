/*
 * Sends one account-content request (packet code 432) to the content post URL and reports the
 * outcome to the listener through deliverResult. submit stores the account id, type and content,
 * builds a fresh MessageHandler, then sendRequest packs the parameters with PacketBuilder and
 * posts them, keeping the response buffer in pendingData under the returned request id. The
 * handler's callbacks act only for that id: a completed transfer goes to onResponseReceived, which
 * maps the server's result code for the listener, while a failed connect or processing error
 * cancels the transfer and reports -2. Every deliverResult call here passes null as the data.
 */
package com.nd.commplatform.network.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class AccountContentRequest extends BaseRequest {
	/**
	 * Command code passed to PacketBuilder with every packet this class builds.
	 */
	private final short requestCode = 432;
	
	private ResponseParser response;
	
	private String accountId;
	private int accountType;
	private String content;	

	private int requestId;
	private MessageHandler messageHandler;
	/**
	 * Response buffers keyed by request id; sendRequest adds an entry and cancelPendingRequest
	 * removes the one for the current id.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	
	/**
	 * The buffer is read before cancelPendingRequest because cancelling removes its map entry. An
	 * empty buffer or a response ResponseParser rejects gives -3, code 0 gives success, code 2
	 * also clears the shared login state, and any other code is passed through unchanged.
	 */
	private void onResponseReceived(int requestId) {
		BufferData bufferData = this.pendingData.get(Integer.valueOf(requestId));
		cancelPendingRequest();
		if(bufferData.getByteBuffer() != null && bufferData.getByteBuffer().length != 0) {
			response = new ResponseParser(bufferData.getByteBuffer());
			if(!response.isValid()) {
				Logger.warn(tag, "Invalid data!", context);
				this.deliverResult(-3, null);
				return;
			}
			switch(response.getResultCode()) {
			case 0:
				Logger.debug(tag, "success request data!", context);
				this.deliverResult(0, null);
				break;
			case 2:
				Logger.warn(tag, "this error code is " + response.getResultCode(), context);
				// clear the cached login state
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				this.deliverResult(2, null);
				break;
			default :
				Logger.warn(tag, "this error code is " + response.getResultCode(), context);
				this.deliverResult(response.getResultCode(), null);
			}
		}
		else {
			this.deliverResult(-3, null);
		}
	}
	
	private HashMap<String, String> buildParams()
	{
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		params.add("AccountId", this.accountId);
		params.add("AccountType", String.valueOf(this.accountType));
		params.add("Content", this.content);
		return params;
	}
	
	private void setupMessageHandler()
	{
		this.messageHandler = new MessageHandler();
		this.messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int result) {
				// Callbacks carrying any id other than the current one are ignored.
				if (requestId == AccountContentRequest.this.requestId)
					AccountContentRequest.this.onResponseReceived(requestId);
			}
		});
		this.messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int result) {
				// A non-zero connect result is a transport failure: the transfer is cancelled and
				// the listener gets -2, the same code used for processing errors.
				if(result!=0) {
					if(requestId == AccountContentRequest.this.requestId) {
						cancelPendingRequest();
						AccountContentRequest.this.deliverResult(-2, null);
					}
				}
			}
		});		
		
		this.messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {		
			@Override
			public void onProcessError(int requestId, int result, Exception arg2) {
				if(requestId == AccountContentRequest.this.requestId && result!=0) {
					cancelPendingRequest();
					AccountContentRequest.this.deliverResult(-2, null);
				}
			}
		});
	}
	
	private byte[] buildRequestBytes()
	{
		PacketBuilder packetBuilder = new PacketBuilder((byte) 0, requestCode, context);
		byte[] requestData = packetBuilder.buildWithParams(buildParams());
		return requestData;
	}
	
	private int sendRequest()
	{
		BufferData bufferData = new BufferData();
		// messageHandler must already exist here, so submit calls setupMessageHandler first; the
		// id returned is what every callback is compared against.
		this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.contentPostUrl, buildRequestBytes(), bufferData, null, messageHandler, context);
		pendingData.put(Integer.valueOf(requestId), bufferData);
		return this.requestId;
	}

	private void cancelPendingRequest() {
		// Exceptions while cancelling are only printed, so the caller still goes on to deliver a
		// result.
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(this.requestId, this.messageHandler);
			this.pendingData.remove(Integer.valueOf(this.requestId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the transfer engine's request id at once; the outcome reaches listener later through
	 * one of the handler callbacks.
	 */
	public int submit(String accountId, int accountType, String content,
			Context context, NdCallbackListener listener) {
		
		this.accountId = accountId;
		this.content = content;
		this.accountType = accountType;
		
		this.context = context; 
		this.listener = listener;
		
		setupMessageHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}

}
