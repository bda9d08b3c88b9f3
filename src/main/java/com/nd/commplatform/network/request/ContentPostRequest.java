/*
 * Posts text content, optionally with an image, as a packet with code 431 to the content post URL
 * and reports the outcome to the listener. submit stores the content and account type,
 * Base64-encodes the image bytes when there are any, creates a MessageHandler and then sends the
 * packet, keeping the response buffer in pendingData under the returned request id. Callbacks for
 * that id route a finished transfer to onResponseReceived, which turns the server's result code
 * into the listener's code, and route connection or processing failures to -2 after cancelling.
 * Every deliverResult call here passes null as the data.
 */
package com.nd.commplatform.network.request;

import android.content.Context;

import com.nd.util.codec.Base64Codec;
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

public class ContentPostRequest extends BaseRequest {
	/**
	 * Command code passed to PacketBuilder for this content post.
	 */
	private final short requestCode = 431;
	
	private ResponseParser response;
	
	private String accountType;
	private String content;	
	/**
	 * Base64 text of the image; it stays null when submit gets no image bytes, which keeps
	 * ImageData out of the parameters.
	 */
	private String imageData;
	
	private int requestId;
	private MessageHandler messageHandler;
	/**
	 * Response buffers keyed by request id, filled by sendRequest and emptied by
	 * cancelPendingRequest.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	
	/**
	 * The buffer must be fetched before cancelPendingRequest removes it from the map. Empty or
	 * rejected data gives -3, 0 is success, 2 also resets the shared login state, and other codes
	 * pass through as they are.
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
		params.add("AccountType", this.accountType);
		params.add("Content", this.content);
		
		// Only a non-null image adds the key, so a text-only post sends just AccountType and
		// Content.
		if(null != imageData){
		    params.add("ImageData", this.imageData);
		}
		return params;
	}
	
	private void setupMessageHandler()
	{
		this.messageHandler = new MessageHandler();
		this.messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int result) {
				// Stale callbacks for an earlier request id are ignored.
				if (requestId == ContentPostRequest.this.requestId)
					ContentPostRequest.this.onResponseReceived(requestId);
				
			}
		});
		this.messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int result) {
				// Connection failure and processing error both cancel the transfer and report -2
				// to the listener.
				if(result!=0) {
					if(requestId == ContentPostRequest.this.requestId) {
						cancelPendingRequest();
						ContentPostRequest.this.deliverResult(-2, null);
					}
				}
			}
		});		
		
		this.messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {		
			@Override
			public void onProcessError(int requestId, int result, Exception arg2) {
				if(requestId == ContentPostRequest.this.requestId && result!=0) {
					cancelPendingRequest();
					ContentPostRequest.this.deliverResult(-2, null);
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
		// Uses the same URL as the account-content request; the two are told apart by the command
		// code in the packet.
		this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.contentPostUrl, buildRequestBytes(), bufferData, null, messageHandler, context);
		pendingData.put(Integer.valueOf(requestId), bufferData);
		return this.requestId;
	}

	private void cancelPendingRequest() {
		// Cancellation errors are printed and swallowed so a result is still delivered afterwards.
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(this.requestId, this.messageHandler);
			this.pendingData.remove(Integer.valueOf(this.requestId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Note the argument order, content before accountType. Returns the request id right away; the
	 * result arrives later through listener.
	 */
	public int submit(String content,String accountType,byte[] imageDataBytes, Context context, NdCallbackListener listener) {
		
		this.accountType = accountType;
		this.content = content; 
		// Null and zero-length arrays are treated alike: no image is attached.
		if(imageDataBytes!=null && imageDataBytes.length>0){
		    this.imageData = Base64Codec.encodeToString(imageDataBytes);
		}
		
		this.context = context;
		this.listener = listener;
		
		// The handler is created before sending because sendRequest hands it to the transfer
		// engine.
		setupMessageHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}

}
