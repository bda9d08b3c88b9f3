/*
 * Fetches an application's icon from the server and hands it to the listener as an NdIcon.
 * requestIcon stores the app id, checksum, context and listener, wires a new MessageHandler, then
 * sendRequest builds a command-14 packet, posts it and keeps the response buffer in responses
 * under the returned request id. When the engine reports completion, handleResponse checks the
 * body, maps result code 2 to a logged-out session, and handleIconResult decodes any Base64 image
 * before deliverResult. Connect or processing errors cancel the transfer and deliver -2; an empty
 * or unparseable body delivers -3.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;
import com.nd.util.codec.Base64Codec;

import java.util.HashMap;

public class AppIconRequest extends BaseRequest {
	
	/**
	 * Sent as the AppId parameter and copied into the resulting icon's id.
	 */
	private String appId;
	private String checkSum;
	/**
	 * Set by handleResponse and read by handleIconResult, so the two must run in that order on
	 * this instance.
	 */
	private ResponseParser reader;
	/**
	 * Id of the latest transfer; every handler callback compares against it, so after a second
	 * requestIcon on this instance the earlier transfer's callbacks are ignored.
	 */
	private int requestId;
	private final short commandId = 14;
	private MessageHandler handler;
	/**
	 * Response buffers keyed by request id, filled in sendRequest and emptied in cancelRequest.
	 */
	private HashMap<Integer, BufferData> responses = 
    	new HashMap<Integer, BufferData> ();	

	
	private void handleResponse(int requestId) {
		// Taken before cancelRequest, which removes the entry from responses; the transfer is
		// cancelled on every path before a result is delivered.
		BufferData response = responses.get(requestId);
		cancelRequest();
		
		// A missing or zero-length body gives -3, the same code as an unparseable one.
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
		// Every parsed result code, including 2 and other failures, reaches handleIconResult, so
		// the listener gets an NdIcon whenever the body parses.
		handleIconResult(errCode);
	}

	
	/**
	 * For a non-zero code the icon carries only dimension 1 and the app id, with no image or
	 * checksum. On code 0 the checksum is copied even when no image is decoded, e.g. an empty
	 * IconData string gives a checksum and a null image.
	 */
	private void handleIconResult(int errcode) {
		NdIcon icon = new NdIcon();
		Bitmap img = null;
		icon.setImg(img);
		if (errcode == 0) {
			String iconData = reader.getValue("IconData");
			String checksum = reader.getValue("CheckSum");
			// an all-f checksum carries no image to decode
			if (checksum != null && !checksum.equals("ffffffffffffffffffffffffffffffff") && iconData!=null) {
				if (iconData !=null && !iconData.trim().equals("".trim())){
					// IconData arrives as Base64 text; the decoded bytes become a Bitmap through
					// DeviceInfo.toBitmap.
					byte[] iconBtyes = Base64Codec.decode(iconData);
					img = DeviceInfo.toBitmap(iconBtyes);
					icon.setImg(img);
				}
			}
			icon.setCheckSum(checksum);
		}
		icon.setDimension(1);
		icon.setId(appId);
		deliverResult(errcode, icon);
	}
	
	/**
	 * Only CheckSum and AppId are sent; PacketBuilder in buildRequestBody adds the command id
	 * around them.
	 */
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		ParamMap<String, String> paramMap = new ParamMap<String, String>();
		paramMap.addParam("CheckSum", checkSum);
		paramMap.addParam("AppId", appId);
		return paramMap;
	}
	
	/**
	 * A new handler per request; each listener acts only when the reported id equals requestId.
	 */
	private void setupHandler() {
	    handler = new MessageHandler();
	    handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {	
			
			@Override
			public void onProcessComplete(int requestId, int retCode) {
				if (requestId == AppIconRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
	    
	    handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {	
			@Override
			public void onBuildConnect(int requestId, int retCode) {	
				// A non-zero connect code cancels the transfer and gives the listener -2 with no
				// icon.
				if (retCode != 0 
						&& requestId == AppIconRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	    
	    handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			
			@Override
			public void onProcessError(int requestId, int retCode, Exception error) {
				if (requestId == AppIconRequest.this.requestId 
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
		
		// The engine fills reponseBuffer; storing it under the returned id is how handleResponse
		// finds it later.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl, 
				buildRequestBody(), reponseBuffer, null, this.handler, context);
		
	    responses.put(requestId, reponseBuffer);
	    
	    return requestId;
	}

    /**
     * Exceptions are printed and swallowed so the caller still goes on to deliver a result.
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
	 * Returns the transfer id at once; the icon arrives later through listener. The handler is
	 * created here, so no callback can fire before this call.
	 */
	public int requestIcon(String appId, String checkSum, 
			Context context, 
			NdCallbackListener listener) {
		this.appId = appId;
		this.checkSum = checkSum;
		this.context = context;
		this.listener = listener;
		
		this.setupHandler();
		
		Logger.info(tag, "begin request data!", context);
		
		return this.sendRequest();
	}

}
