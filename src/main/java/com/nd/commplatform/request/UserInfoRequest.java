/*
 * Fetches a user's profile with command 11 and delivers it as an NdUserInfo. requestUserInfo
 * stores the user id, the three Get flags, context and listener, builds a MessageHandler and posts
 * the packet, keeping the response buffer under the returned id. handleResponse cancels the
 * transfer and delivers -3 for an empty or invalid body; for code 0 fillUserInfo copies the
 * response fields into the result, while any other code delivers null, with code 2 also clearing
 * the login state. Connect or processing errors deliver -2.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class UserInfoRequest extends BaseRequest {
	
	/**
	 * User id sent as the Uin parameter.
	 */
	private String uin;
	/**
	 * Sent as GetBaseInfo; starts as "1" and is replaced only by a non-null argument, so on a
	 * reused instance a null argument keeps the previous call's value. GetPoint and GetEmotion
	 * follow the same rule.
	 */
	private String getBaseInfo = "1";
	private String getPoint = "1";
	private String getEmotion = "1";
	/**
	 * Set in handleResponse and read by fillUserInfo.
	 */
	private ResponseParser reader;
	/**
	 * Callbacks carrying any other id are ignored.
	 */
	private int requestId;
	private final short commandId = 11;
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
		// Only code 0 builds a user object; every other branch delivers null.
		switch (errCode) {
		case 0:
			Logger.info(tag, "success request data!", context);
			this.fillUserInfo(errCode);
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
	 * Every field except Sex is copied as the response's raw string; the Get flags do not change
	 * which keys are read.
	 */
	private void fillUserInfo(int errCode) {
		NdUserInfo userInfo = new NdUserInfo();
		userInfo.setUin(reader.getValue("Uin"));
		userInfo.setNickName(reader.getValue("NickName"));
		userInfo.setBornYear(reader.getValue("BornYear"));
		userInfo.setBornMonth(reader.getValue("BornMonth"));
		userInfo.setBornDay(reader.getValue("BornDay"));
		String sex = reader.getValue("Sex");
		// "1" maps to Male and "2" to Female; null or any other value, e.g. "0", stays NdSex.NULL.
		NdSex ndSex = NdSex.NULL;
		if (sex != null) {
			if (sex.equals("1")) {
				ndSex = NdSex.Male;
			} else if (sex.equals("2")) {
				ndSex = NdSex.Female;
			}
		}		
		userInfo.setSex(ndSex);
		userInfo.setProvince(reader.getValue("Province"));
		userInfo.setCity(reader.getValue("City"));
		userInfo.setTrueName(reader.getValue("TrueName"));
		userInfo.setPoint(reader.getValue("Point"));
		userInfo.setEmotion(reader.getValue("Emotion"));
		userInfo.setCheckSum(reader.getValue("CheckSum"));
		
		deliverResult(errCode, userInfo);
	}
	
	/**
	 * All four parameters are always sent.
	 */
	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		ParamMap<String, String> paramMap = new ParamMap<String, String>();
		paramMap.addParam("Uin", uin);
		paramMap.addParam("GetBaseInfo", getBaseInfo);
		paramMap.addParam("GetPoint", getPoint);
		paramMap.addParam("GetEmotion", getEmotion);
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
				if (requestId == UserInfoRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
	    
	    handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {	
			@Override
			public void onBuildConnect(int requestId, int retCode) {	
				if (retCode != 0 
						&& requestId == UserInfoRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	    
	    handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			
			@Override
			public void onProcessError(int requestId, int retCode, Exception error) {
				if (requestId == UserInfoRequest.this.requestId 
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
     * Exceptions are printed and swallowed so a result still reaches the listener.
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
	 * uin is stored even when null; each null flag keeps its current value. Returns the transfer
	 * id, and the profile arrives later through listener.
	 */
	public int requestUserInfo(String uin, String getBaseInfo, String getPoint, String getEmotion,
			Context context, NdCallbackListener<NdUserInfo> listener) {
		this.uin = uin;
		if (getBaseInfo != null) {
			this.getBaseInfo = getBaseInfo;
		}
		if (getPoint != null) {
			this.getPoint = getPoint;
		}
		if (getEmotion != null) {
			this.getEmotion = getEmotion;
		}
		this.context = context;
		this.listener = listener;
		
		this.setupHandler();
		
		Logger.info(tag, "begin request data!", context);
		
		return this.sendRequest();
	}
	
}
