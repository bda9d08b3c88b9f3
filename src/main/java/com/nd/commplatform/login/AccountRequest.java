/*
 * Posts a request carrying an account type and name, and reports the outcome through the callback
 * given to execute. execute stores the inputs, builds a fresh MessageHandler and sends a mode-2
 * packet made from the parameter map. The transfer id returned by the network call is kept in
 * requestId and keys the reply buffer in pendingData. Every handler callback acts only on events
 * whose id matches requestId, and each path ends by cancelling the transfer and delivering a
 * result code with null data.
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

public class AccountRequest extends BaseRequest<Object>{
	
	private String accountType;
	private String accountName;
	private String accountPass;
	
	private ResponseParser response;
	
	private short command;
	private int requestId;
	
	private MessageHandler messageHandler;
	
	/**
	 * Reply buffers keyed by the id that netPostGetData returns; sendRequest adds an entry and
	 * cancelRequest removes the one for the current requestId.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	
	public AccountRequest(){
		// Kept as the command value but handed to PacketBuilder as its channel argument, which
		// ends up in header bytes 35-36.
		command = 0x25;
	}
	
	/**
	 * A new handler is built on every execute. All three listeners compare the event id with
	 * requestId, so events for any other transfer are ignored.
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
				// A nonzero boolData on connect counts as failure: the transfer is cancelled and
				// -2 is delivered with no data.
				if (boolData != 0 && dpid == requestId){
                    cancelRequest();
                    deliverResult(-2, null);
				}
			}
		});

		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {			
			@Override
			public void onProcessError(int dpid, int boolData, Exception ex) {
				// Processing errors follow the same rule as connect failures: nonzero boolData for
				// this id cancels and delivers -2.
				if (dpid == requestId && boolData != 0){
                    cancelRequest();
                    deliverResult(-2, null);
				}
			}
		});
	}
	
	/**
	 * AccountType and AccountName are always put, whatever their value; AccountPass is added only
	 * when non-null.
	 */
	private HashMap<String, String> buildParams(){
		Logger.info("TAG", "Set request parameters!", context);
		//AccountType
		//AccountName
		//AccountPass
		
		final HashMap<String, String> paramList = new HashMap<String, String>();
		
		paramList.put("AccountType", accountType);
		paramList.put("AccountName", accountName);
		
		

		if (accountPass != null) {
			paramList.put("AccountPass", accountPass);
		}
		
		return paramList;
	}

	/**
	 * Mode 2 makes PacketBuilder.encrypt pass the JSON bytes through CryptoHelper before the
	 * header digest is taken.
	 */
	private byte[] buildRequestBody() {
		return new PacketBuilder(
				(byte) 2,
				command, context)
				.buildWithParams(buildParams());
	}

	/**
	 * The fresh BufferData receives the reply and is stored under the returned id so
	 * handleResponse can find it later.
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
	 * Cancels the transfer for requestId and drops its buffer; any exception is printed and
	 * swallowed, so callers still go on to deliver a result.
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
	
	/**
	 * The buffer is read before cancelRequest removes it from pendingData; swapping these two
	 * steps would leave nothing to read.
	 */
	private void handleResponse(int dpid) {

		final BufferData buffer = pendingData.get(dpid);

		cancelRequest();

		// A missing or zero-length reply delivers -3, as does a reply that ResponseParser rejects.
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
				// Code 2 also clears the shared SessionState, marking the session logged out.
				// Every code, 0 included, is then delivered unchanged with null data.
				switch(errorCode){
				case 0:
		            Logger.info(tag, "success request data!", context);		            
				    break;
		        case 2:
		        	Logger.error(tag, "this error code is "+errorCode, context);
		        	SessionState.loggedIn = false;
					SessionState.sessionId = null;
					break;
		        default :
			        Logger.error(tag, "this error code is "+errorCode, context);
				}
				    deliverResult(errorCode, null);
	        
				}
			}
		}

	/**
	 * Returns the transfer id at once; the result arrives later through callback.
	 */
	public int execute(String accountType,
			String accountName, Context context,
			NdCallbackListener<Object> callback) {
		
        this.accountType = accountType;
        this.accountName = accountName;
        this.accountPass = null;
		this.context = context;
		this.listener = callback;

		setupMessageHandler();

		Logger.info(tag, "begin request data!", context);
		// send http request
		return sendRequest();
	}


}
