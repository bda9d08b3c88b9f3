/*
 * Sends this device's IMEI, a fixed platform code and version, and the channel id to the server
 * with command 97, and passes back only the result code. requestClientInfo stores context and
 * listener, builds a new MessageHandler and posts the packet, keeping the response buffer in
 * responses under the returned id. On completion handleResponse cancels the transfer, delivers -3
 * for an empty or invalid body and otherwise the server's code with null data, clearing the login
 * state on code 2. Connect or processing errors cancel and deliver -2.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.util.ChannelUtil;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class ClientInfoRequest extends BaseRequest {
	/**
	 * Parser for the latest response; only its result code is read.
	 */
	private ResponseParser reader;
	/**
	 * Every handler callback is matched against this id, so only the current transfer is handled.
	 */
	private int requestId;
	private final short commandId = 97;
	private MessageHandler handler;
	/**
	 * Response buffers keyed by request id, added in sendRequest and removed in cancelRequest.
	 */
	private HashMap<Integer, BufferData> responses = 
    	new HashMap<Integer, BufferData> ();

	
	private void handleResponse(int requestId) {
		// Taken before cancelRequest removes it from responses.
		BufferData response = responses.get(requestId);
		cancelRequest();
		
		if (response.getByteBuffer() == null || response.getByteBuffer().length == 0 ) {
			deliverResult(-3, null);
			return ;
		}
		reader = new ResponseParser(response.getByteBuffer());
		
		if (!reader.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}
		
		int errCode = reader.getResultCode();
		switch (errCode) {
		case 0:
			Logger.info(tag, "success request data!", context);
			break;
		case 2:
			Logger.error(tag, "this error code is " + errCode, context);
			
			// code 2 clears the login state
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			break;
		default:
			Logger.error(tag, "this error code is " + errCode, context);
			break;
		}
		
		// No payload is read even on success; success and failure differ only in the code passed
		// on.
		deliverResult(errCode, null);
	}

	/**
	 * IMEI and channel id are read from context at send time, so context must be set first, as
	 * requestClientInfo does; Platform and PlatformVersion are fixed strings.
	 */
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		ParamMap<String, String> paramMap = new ParamMap<String, String>();
		paramMap.addParam("IMEI", DeviceInfo.getImei(context));
		paramMap.addParam("Platform", "8");
		paramMap.addParam("PlatformVersion", "3.1.6");
		paramMap.addParam("ChannelId", ChannelUtil.getChannelId(context));
		return paramMap;
	}
	
	/**
	 * Each of the three listeners ignores callbacks whose id is not the current requestId.
	 */
	private void setupHandler() {
	    handler = new MessageHandler();
	    handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {	
			
			@Override
			public void onProcessComplete(int requestId, int retCode) {
				if (requestId == ClientInfoRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
	    
	    handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {	
			@Override
			public void onBuildConnect(int requestId, int retCode) {	
				// A non-zero connect code ends the request with -2.
				if (retCode != 0 
						&& requestId == ClientInfoRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	    
	    handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			
			@Override
			public void onProcessError(int requestId, int retCode, Exception error) {
				if (requestId == ClientInfoRequest.this.requestId 
						&& retCode != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}
	
	private byte[] buildRequestBody() {
		PacketBuilder builder = new PacketBuilder((byte) 0,
				commandId, context);
		HashMap<String, String> paramMap = buildParams();
		return builder.buildWithParams(paramMap);
	}
	
	private int sendRequest() {
		BufferData reponseBuffer = new BufferData();
		
		// The engine fills reponseBuffer; it is stored under the returned id for handleResponse.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl, 
				buildRequestBody(), reponseBuffer, null, this.handler, context);
		
	    responses.put(requestId, reponseBuffer);
	    
	    return requestId;
	}

    /**
     * Exceptions are printed and swallowed so a result is still delivered afterwards.
     */
    private void cancelRequest() {
    	try {
			CNetHttpTransfer.getInstance().netCancelTransfer(this.requestId, this.handler);
			responses.remove(this.requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Returns the transfer id immediately; the outcome arrives later through listener.
	 */
	public int requestClientInfo(Context context, NdCallbackListener listener) {
		this.context = context;
		this.listener = listener;
		
		this.setupHandler();
		
		Logger.info(tag, "begin request data!", context);
		
		return this.sendRequest();
	}

}
