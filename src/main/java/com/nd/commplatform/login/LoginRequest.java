/*
 * Posts a login request built from an account type plus an optional token, name and password, and
 * reports the outcome through the callback passed to execute. execute stores the inputs, creates a
 * new MessageHandler and sends a mode-0 packet. It keeps the returned transfer id in requestId and
 * its reply buffer in pendingData. The listeners react only to that id: connection or processing
 * failures deliver -2, an empty or unparsable reply -3, and a parsed reply its own result code. On
 * code 0 the data passed on is the reply's HasVerify value instead of null.
 */
package com.nd.commplatform.login;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.util.Logger;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRequest extends BaseRequest<Integer>{
	
	private String accountType;
	private String accountName;
	private String accountPass;
	/**
	 * Sent as AutoLogin only when both name and password are present.
	 */
	private boolean autoLogin;
	private String token;
	
	private ResponseParser response;
	
	private short command;
	private int requestId;
	
	private MessageHandler messageHandler;
	
	/**
	 * Reply buffers keyed by transfer id; sendRequest adds an entry and cancelRequest removes the
	 * one for the current requestId.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	
	public LoginRequest(){
		command = 0x1F;
	}
	
	/**
	 * Rebuilt on every execute; each listener ignores events whose id differs from requestId.
	 */
	private void setupMessageHandler(){
		messageHandler = new MessageHandler();

		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int dpid, int boolData) {
                if (dpid == requestId){
                    handleResponse(dpid);
                }
		    }
		});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int dpid, int boolData) {
				// Nonzero boolData on connect for this id cancels the transfer and delivers -2
				// with null data.
				if (boolData != 0 && dpid == requestId){
                    cancelRequest();
                    deliverResult(-2, null);
				}
			}
		});

		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {			
			@Override
			public void onProcessError(int dpid, int boolData, Exception ex) {
				if (dpid == requestId && boolData != 0){
                    cancelRequest();
                    deliverResult(-2, null);
				}
			}
		});
	}
	
	/**
	 * Only AccountType is put every time; Token, AccountName and AccountPass are added when
	 * non-null. Example: name and password given with autoLogin false adds AutoLogin = "0", while
	 * a token-only call sends just AccountType and Token.
	 */
	private HashMap<String, String> buildParams(){
		Logger.info("TAG", "Set request parameters!", context);
		//AccountType
		//AccountName
		//AccountPass
		//Token
		//AutoLogin
		
		final HashMap<String, String> paramList = new HashMap<String, String>();
		
		paramList.put("AccountType", accountType);

		if (token != null) {
			paramList.put("Token", token);
		}

		if (accountName != null) {
			paramList.put("AccountName", accountName);
		}

		if (accountPass != null) {
			paramList.put("AccountPass", accountPass);
		}

		if (accountName != null && accountPass != null) {
			paramList.put("AutoLogin", autoLogin ? "1" : "0");
		}
		
		return paramList;
	}

	/**
	 * Mode 0 leaves the JSON bytes unchanged in PacketBuilder.encrypt, so the header digest covers
	 * the unencrypted JSON.
	 */
	private byte[] buildRequestBody() {
		return new PacketBuilder(
				(byte) 0,
				command, context)
				.buildWithParams(buildParams());
	}

	/**
	 * The BufferData receives the reply and is stored under the returned id for handleResponse.
	 */
	private int sendRequest() {
		final BufferData buffer = new BufferData();

		requestId = CNetHttpTransfer.getInstance()
				.netPostGetData(ServerConfig.SERVER_URL,
						buildRequestBody(), buffer,
						null, messageHandler, context);

		pendingData.put(requestId, buffer);
		return requestId;
	}
	
	/**
	 * Exceptions from cancelling are printed and swallowed, so the caller still delivers its
	 * result.
	 */
	private void cancelRequest(){
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(
					requestId, messageHandler);
			
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleResponse(int dpid) {

		// Fetched before cancelRequest removes the entry; reversing the order would leave no
		// buffer to read.
		final BufferData buffer = pendingData.get(dpid);

		cancelRequest();

		// A null or zero-length reply, or one ResponseParser rejects, delivers -3 with null data.
		if (null == buffer.getByteBuffer()
				|| buffer.getByteBuffer().length == 0) {
			deliverResult(-3, null);

			return;
		} else {

			response = new ResponseParser(buffer.getByteBuffer());
			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				deliverResult(-3, null);

				return;
			} else {

				final int errorCode = response.getResultCode();
				// Code 0 goes through notifySuccess; code 2 first clears SessionState, marking the
				// session logged out; every other code is delivered with null data.
				switch(errorCode){
				case 0:
		            Logger.info(tag, "success request data!", context);
					notifySuccess();
				    break;
		        case 2:
		        	Logger.error(tag, "this error code is "+errorCode, context);
		        	SessionState.loggedIn = false;
					SessionState.sessionId = null;
					deliverResult(errorCode, null);
					break;
		        default :
		        	Logger.error(tag, "this error code is "+errorCode, context);
				    deliverResult(errorCode, null);	
	                }
				}
			}
		}


	
	/**
	 * Reads HasVerify from the parsed content, defaulting to 0 when the key is missing, and
	 * delivers it as the Integer result with code 0.
	 */
	private int notifySuccess() {
		final JSONObject result=response.getContent();
		int hasVerify= result.optInt("HasVerify", 0);
		deliverResult(0,hasVerify );
		return 0;
	}
	
	/**
	 * Any of token, name and password may be null; buildParams then leaves that field out. Returns
	 * the transfer id, with the result arriving later through callback.
	 */
	public int execute(String accountType,
			String token, String accountName, String accountPass,
			boolean autoLogin, Context context,
			NdCallbackListener<Integer> callback) {
		
        this.accountType = accountType;
        this.token = token;
        this.accountName = accountName;

        this.accountPass = accountPass;
        this.autoLogin =autoLogin;
		this.context = context;
		this.listener = callback;

		setupMessageHandler();

		Logger.info(tag, "begin request data!", context);
		// send http request
		return sendRequest();
	}


}
