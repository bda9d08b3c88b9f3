/*
 * Fetches the category list for an application and hands it to the caller as NdCateInfo objects.
 * requestCategories stores the app id, context and listener, wires a fresh MessageHandler, and
 * sendRequest posts a packet built from the AppId parameter while registering the buffer the
 * network layer fills. When the transfer completes, handleResponse takes that buffer, cancels the
 * transfer and validates the reply, then either parses CateList or passes a bare code to
 * deliverResult. The callbacks act only for the id held in requestId, so setupMessageHandler must
 * run before sendRequest, and a second call on the same instance makes replies to the first one be
 * ignored.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListRequest extends BaseRequest {
	
	// The command for category list
	private final short commandId = 601;
	
	// The application id
	private int appId;
	
	// Response parser
	private ResponseParser response;
	
	/**
	 * Id returned by netPostGetData for the latest send; the listeners compare against it to drop
	 * callbacks for other transfers, and cancelRequest uses it both to cancel and to drop the
	 * pending buffer.
	 */
	private int requestId;
	
	// The message handler
	private MessageHandler   messageHandler;
	
	// The data cache
	private HashMap<Integer, BufferData> pendingBuffers = new HashMap<Integer, BufferData>();
	
	
	// Handle the response
	private void handleResponse(int reqId) {
		// The buffer must be read before cancelRequest, which removes this entry from
		// pendingBuffers.
		BufferData bufferData = pendingBuffers.get(reqId);
		cancelRequest();
		// An absent or zero-length body is reported as -3 without any attempt to parse it.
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
				parseCategoryList(errorCode);
				break;
			case 2:
				Logger.error(tag, "this error code is "+errorCode, context);	
				// clear the login state
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				// After the shared SessionState fields are cleared, code 2 is delivered with no
				// data.
				deliverResult(errorCode, null);
				break;
			default:
				Logger.error(tag, "this error code is "+errorCode, context);	
				// Any other nonzero code is passed through unchanged with a null result.
				deliverResult(errorCode, null);								//return the specific error code
			}
		}
	}
	
	// Parse category list response
	private void parseCategoryList(int errorCode) {
		// Stays null when CateList is absent or empty, so the listener then receives null rather
		// than an empty list.
		List<NdCateInfo> ndCateInfoList = null;
		JSONArray jsonArray = response.getJSONArray("CateList");
		if (null != jsonArray && 0 < jsonArray.length()) {
			ndCateInfoList = new ArrayList<NdCateInfo>();
			
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				try {
					// An element that is not an object throws here and is skipped, so the list can
					// be shorter than the array.
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					NdCateInfo ndCateInfo = new NdCateInfo();
					ndCateInfo.setCateId(jsonObj.optString("CateId", null));
					String cateName = jsonObj.optString("CateName", null);
					// A JSON null comes back as the literal text null; both that and a missing
					// name become an empty string, e.g. " null " trims to null and is stored as
					// "".
					if (cateName == null || cateName.trim().equals("null")) {
						ndCateInfo.setCateName("");
					} else {
						ndCateInfo.setCateName(cateName);
					}
					ndCateInfoList.add(ndCateInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Only the success branch calls this method, so errorCode is 0 here.
		deliverResult(errorCode, ndCateInfoList);
	}
	
	// Build request parameters
	private HashMap<String, String> buildRequestParams() {
		Logger.info("TAG", "Set request parameters!", context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AppId", String.valueOf(appId));
		return params;
	}
	
	// Set up message handler
	private void setupMessageHandler() {
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int result) {
				// Only the reply to the current requestId is handled; other ids reaching this
				// handler are ignored.
				if (requestId == CategoryListRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int errorCode) {
				// A nonzero connection error cancels the transfer and reports -2 with no data.
				if (0 != errorCode && requestId == CategoryListRequest.this.requestId) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(int requestId, int errorCode, Exception e) {
				if (requestId == CategoryListRequest.this.requestId && 0 != errorCode) {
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
		// The id is stored before the buffer is registered under it, and the completion callback
		// later looks the buffer up by that same id.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.SERVER_URL, buildRequestBody(), bfdata, null, messageHandler, context);	
		pendingBuffers.put(requestId, bfdata);
		return requestId;
	}
	
	// Cancel category request
	private void cancelRequest() {
		// Cancel failures are printed and swallowed, so the callers still go on to deliverResult.
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingBuffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Request categories
	public int requestCategories(int appId, Context context, NdCallbackListener<List<NdCateInfo>> listener) {
		// These fields must be set before setupMessageHandler and sendRequest, since
		// buildRequestParams reads appId and the callbacks use context; the return value is the
		// transfer id from sendRequest.
		this.context = context;
		this.listener = listener;
		this.appId = appId;
		
		setupMessageHandler();
		
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
