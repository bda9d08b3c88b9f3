/*
 * Fetches a user's photo with command 13 and delivers it as an NdIcon. requestPhoto stores the
 * user id, photo type, checksum, context and listener, builds a MessageHandler and posts the
 * packet, keeping the response buffer under the returned id. On completion handleResponse cancels
 * the transfer, delivers -3 for an empty or invalid body, and otherwise passes the result code to
 * handleIconResult, which decodes Base64 PhotoData on success. Code 2 also clears the login state;
 * connect or processing errors deliver -2.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.util.DeviceInfo;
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

public class UserPhotoRequest extends BaseRequest {
	
	private String uin;
	/**
	 * Sent as PhotoType and must be null or a decimal integer string, because handleIconResult
	 * parses it with Integer.parseInt for the icon's dimension.
	 */
	private String photoType;
	/**
	 * Checksum the caller already holds, sent as CheckSum.
	 */
	private String checkSum;
	/**
	 * Set in handleResponse and read by handleIconResult.
	 */
	private ResponseParser reader;
	private int requestId;
	private final short commandId = 13;
	private MessageHandler handler;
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
		// Every parsed code, failures included, reaches handleIconResult, so the listener always
		// gets an NdIcon once the body parses.
		handleIconResult(errCode);
	}

	
	/**
	 * The icon is always marked not cached. For a non-zero code it carries only a dimension, the
	 * user id and a null image, with no checksum.
	 */
	private void handleIconResult(int errcode) {
		NdIcon icon = new NdIcon();
		Bitmap img = null;
		
		icon.setCached(false);
		
		if (errcode == 0) {
			String photoData = reader.getValue("PhotoData");
			String checksum = reader.getValue("CheckSum");
			// an all-f checksum carries no image to decode
			if (checksum != null && !checksum.equals("ffffffffffffffffffffffffffffffff") && photoData!=null) {
				if (photoData !=null && !photoData.trim().equals("".trim())){
					// PhotoData arrives as Base64 text; the decoded bytes become a Bitmap through
					// DeviceInfo.toBitmap.
					byte[] iconBtyes = Base64Codec.decode(photoData);
					img = DeviceInfo.toBitmap(iconBtyes);
				}
			}
			icon.setCheckSum(checksum);
		}
		
		// Dimension follows photoType, e.g. "2" gives 2; a null photoType gives 1.
		if(photoType!=null){
			icon.setDimension(Integer.parseInt(photoType));
		}else{
			icon.setDimension(1);
		}
		icon.setId(uin);
		// Set last, after decoding; it stays null for a non-zero code or missing data.
		icon.setImg(img);
		
		deliverResult(errcode, icon);
	}
	
	/**
	 * All three values are sent as stored by requestPhoto.
	 */
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		ParamMap<String, String> paramMap = new ParamMap<String, String>();
		paramMap.addParam("Uin", uin);
		paramMap.addParam("PhotoType", photoType);
		paramMap.addParam("CheckSum", checkSum);
		return paramMap;
	}
	
	/**
	 * Each listener acts only for the current requestId; connect or processing failures cancel and
	 * deliver -2.
	 */
	private void setupHandler() {
	    handler = new MessageHandler();
	    handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {	
			
			@Override
			public void onProcessComplete(int requestId, int retCode) {
				if (requestId == UserPhotoRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
	    
	    handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {	
			@Override
			public void onBuildConnect(int requestId, int retCode) {	
				if (retCode != 0 
						&& requestId == UserPhotoRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	    
	    handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			
			@Override
			public void onProcessError(int requestId, int retCode, Exception error) {
				if (requestId == UserPhotoRequest.this.requestId 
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
		
		// The engine fills reponseBuffer, stored under the returned id for handleResponse.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl, 
				buildRequestBody(), reponseBuffer, null, this.handler, context);
		
	    responses.put(requestId, reponseBuffer);
	    
	    return requestId;
	}

    /**
     * Exceptions are printed and swallowed so a result is still delivered.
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
	 * Returns the transfer id at once; the icon arrives later through listener.
	 */
	public int requestPhoto(String uin, String photoType, String checkSum, 
			Context context, NdCallbackListener listener) {
		this.uin = uin;
		this.photoType = photoType;
		this.checkSum = checkSum;
		this.context = context;
		this.listener = listener;
		
		this.setupHandler();
		
		Logger.info(tag, "begin request data!", context);
		
		return this.sendRequest();
	}

}
