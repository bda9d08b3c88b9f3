/*
 * Uploads a photo as Base64 text with command 12 and, on success, saves the local copy to the
 * image cache under the checksum the server returns. uploadPhoto stores the bytes, context and
 * listener, builds a MessageHandler and posts the packet, keeping the response buffer under the
 * returned id. handleResponse cancels the transfer and rejects empty or invalid bodies with -3;
 * for code 0 handleSuccess records the checksum in SessionState.photoCheckSum and delivers the
 * saved file position, while other codes deliver null and code 2 also logs the session out.
 * Connect or processing errors deliver -2.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.commplatform.util.ImageCache;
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
import com.nd.util.codec.Base64Codec;

import java.util.HashMap;

public class PhotoUploadRequest extends BaseRequest {
	
	/**
	 * Raw image bytes, Base64-encoded for the request and decoded again into a Bitmap after a
	 * successful upload.
	 */
	private byte[] photoData;
	private ResponseParser reader;
	private int requestId;
	private final short commandId = 12;
	private MessageHandler handler;
	private HashMap<Integer, BufferData> responses = 
    	new HashMap<Integer, BufferData> ();

    /**
     * Decodes the bytes that were sent, not anything in the response, and saves them in the
     * portrait category keyed by SessionState.uin and the given checksum; returns the location
     * saveBitmap reports.
     */
    private String decodePhoto(String checkSum) {
    	Bitmap img = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
    	ImageCache iRes = ImageCache.getInstance();
    	iRes.setCategory("portrait");
    	String filePos = iRes.saveBitmap(SessionState.uin, checkSum, img);
    	return filePos;
    }
	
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
		// Each branch delivers its own result, so exactly one deliverResult runs per parsed
		// response.
		switch (errCode) {
		case 0:
			Logger.info(tag, "success request data!", context);
			this.handleSuccess(errCode);
			break;
		case 2:
			Logger.error(tag, "this error code is " + errCode, context);
			
			// code 2 clears the login state
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			this.deliverResult(errCode, null);
			break;
		default:
			Logger.error(tag, "this error code is " + errCode, context);
			this.deliverResult(errCode, null);
			break;
		}
	}

	/**
	 * photoCheckSum is stored first because decodePhoto uses it as the cache key; errCode is
	 * always 0 here.
	 */
	private void handleSuccess(int errCode) {
		String filePos = null;
		SessionState.photoCheckSum = reader.getValue("CheckSum");
		filePos = decodePhoto(SessionState.photoCheckSum);
	
		deliverResult(errCode, filePos);
	}
	
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		ParamMap<String, String> paramMap = new ParamMap<String, String>();
		// Null or empty data sends no PhotoData parameter at all.
		if (photoData != null && photoData.length > 0) {
			paramMap.addParam("PhotoData", new String(Base64Codec.encode(photoData)));
		}
		return paramMap;
	}
	
	/**
	 * Every listener ignores callbacks whose id is not the current requestId; connect or
	 * processing failures deliver -2.
	 */
	private void setupHandler() {
	    handler = new MessageHandler();
	    handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {	
			
			@Override
			public void onProcessComplete(int requestId, int retCode) {
				if (requestId == PhotoUploadRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
	    
	    handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {	
			@Override
			public void onBuildConnect(int requestId, int retCode) {	
				if (retCode != 0 
						&& requestId == PhotoUploadRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	    
	    handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			
			@Override
			public void onProcessError(int requestId, int retCode, Exception error) {
				if (requestId == PhotoUploadRequest.this.requestId 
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
		
		// The engine fills reponseBuffer, which is stored under the returned id for
		// handleResponse.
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
	 * The array is stored, not copied: it is encoded before this returns, but decodePhoto reads it
	 * again after the response, so changes made in between alter what is saved.
	 */
	public int uploadPhoto(byte[] photoData, 
			Context context, 
			NdCallbackListener listener) {
        this.photoData = photoData;
		this.context = context;
		this.listener = listener;
		
		this.setupHandler();
		
		Logger.info(tag, "begin request data!", context);
		
		return this.sendRequest();
	}

}
