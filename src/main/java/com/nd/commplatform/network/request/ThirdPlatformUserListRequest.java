/*
 * Fetches one page of third-platform users for an account type (packet code 24) and hands the
 * listener an NdPageList. submit stores the pagination and account type, builds a MessageHandler
 * and posts AccountType, PageNo and PageSize to the third-platform user list URL, keeping the
 * response buffer under the returned request id. When the transfer for that id completes,
 * onResponseReceived checks the response and, on result 0, parseThirdPlatformUsers turns the JSON
 * list and TotalCount into the page list; other codes, empty or rejected data and transport
 * failures reach the listener with null. The pagination object both supplies the request
 * parameters and is attached to the returned page.
 */
package com.nd.commplatform.network.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.ThirdPlatformUserInfo;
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

public class ThirdPlatformUserListRequest extends BaseRequest {
	/**
	 * Command code passed to PacketBuilder for the user list request.
	 */
	private final short requestCode = 24;
	
	private ResponseParser response;
	/**
	 * Set by submit and read by buildParams, so it must be non-null before sendRequest runs.
	 */
	private NdPagination pagination;
	
	private int accountType;

	private int requestId;
	private MessageHandler messageHandler;
	/**
	 * Response buffers keyed by request id; cancelPendingRequest removes the current entry.
	 */
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	
	/**
	 * Reads the buffer before cancelling, since cancelling drops its map entry. Empty or rejected
	 * data gives -3, code 2 clears the shared login state, and codes other than 0 are passed on
	 * with null data.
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
				// Only the success path builds a page list; it is delivered with status 0.
				parseThirdPlatformUsers(0);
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
	
	/**
	 * An absent or empty array yields an empty list, not null. An entry without Id, NickName or
	 * IconUrl makes getString throw JSONException and is skipped, so the list can be shorter than
	 * the array.
	 */
	private void parseThirdPlatformUsers(int statusCode) {
		List<ThirdPlatformUserInfo> thirdPlatformUsers = new ArrayList<ThirdPlatformUserInfo>();
		JSONArray thirdPlatformUsersArray = response.getJSONArray("ThirdPlatformUserList");
		if(thirdPlatformUsersArray != null && thirdPlatformUsersArray.length()>0) {
			ThirdPlatformUserInfo thirdPlatformUserInfo = null;
			JSONObject userObj = null;
			int length = thirdPlatformUsersArray.length();
			for (int i = 0; i < length; i++) {
				try {
					userObj = thirdPlatformUsersArray.getJSONObject(i);
					thirdPlatformUserInfo = new ThirdPlatformUserInfo();
					thirdPlatformUserInfo.setId(userObj.getString("Id"));
					thirdPlatformUserInfo.setNickName(userObj.getString("NickName"));
					thirdPlatformUserInfo.setIconUrl(userObj.getString("IconUrl"));
					
					// IsInvite is optional and defaults to 0; only the value 1 counts as invited,
					// so 0 or 2 both map to false, while a non-numeric value throws and skips the
					// entry.
					int isInvite = 0;
					if (userObj.has("IsInvite")){
						isInvite = userObj.getInt("IsInvite");
					}
					boolean inviteResult = (isInvite==1?true:false);
					thirdPlatformUserInfo.setInvite(inviteResult);
					
					thirdPlatformUsers.add(thirdPlatformUserInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
				
		// A missing or blank TotalCount becomes 0, for example " " trims to empty; any other text
		// must be a decimal integer for Integer.parseInt.
		String totalCount = response.getString("TotalCount");
		if(totalCount == null || totalCount.trim().equals(("").trim()))
			totalCount = "0";
		// The page list carries the same pagination object that produced PageNo and PageSize.
		NdPageList<ThirdPlatformUserInfo> pageList = createPageList();
		pageList.setTotalCount(Integer.parseInt(totalCount));
		pageList.setList(thirdPlatformUsers);
		this.deliverResult(statusCode, pageList);
	}
	
	private HashMap<String, String> buildParams()
	{
		Logger.debug("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap();
		params.add("AccountType", String.valueOf(this.accountType));
		// Both values come straight from the caller's pagination, for example index 2 and size 20
		// are sent as "2" and "20".
		params.add("PageNo", String.valueOf(this.pagination.getPageIndex()));
		params.add("PageSize", String.valueOf(this.pagination.getPageSize()));
		return params;
	}
	
	private void setupMessageHandler()
	{
		this.messageHandler = new MessageHandler();
		this.messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(int requestId, int result) {
				// Callbacks for any other request id are ignored.
				if (requestId == ThirdPlatformUserListRequest.this.requestId)
					ThirdPlatformUserListRequest.this.onResponseReceived(requestId);
			}
		});
		this.messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(int requestId, int result) {
				// A failed connection cancels the transfer and reports -2 with no page list.
				if(result!=0) {
					if(requestId == ThirdPlatformUserListRequest.this.requestId) {
						cancelPendingRequest();
						ThirdPlatformUserListRequest.this.deliverResult(-2, null);
					}
				}
			}
		});		
		
		this.messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {		
			@Override
			public void onProcessError(int requestId, int result, Exception arg2) {
				// Processing errors for the current id report -2, like connection failures.
				if(requestId == ThirdPlatformUserListRequest.this.requestId && result!=0) {
					cancelPendingRequest();
					ThirdPlatformUserListRequest.this.deliverResult(-2, null);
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
		// The handler passed here must already be set up, which submit does before calling this.
		this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.thirdPlatformUserListUrl, buildRequestBytes(), bufferData, null, messageHandler, context);
		pendingData.put(Integer.valueOf(requestId), bufferData);
		return this.requestId;
	}
	
	private NdPageList<ThirdPlatformUserInfo> createPageList() {
		NdPageList<ThirdPlatformUserInfo> result = new NdPageList<ThirdPlatformUserInfo>();
		result.setPagination(pagination);
		return result;
	}

	private void cancelPendingRequest() {
		// Exceptions while cancelling are printed so result delivery can continue.
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(this.requestId, this.messageHandler);
			this.pendingData.remove(Integer.valueOf(this.requestId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the request id at once; the page list or error code arrives later through listener.
	 */
	public int submit(NdPagination pageInfo, int accountType,
			Context context, NdCallbackListener<NdPageList<ThirdPlatformUserInfo>> listener) {
		
		this.accountType = accountType;
		this.pagination = pageInfo;
		
		this.context = context; 
		this.listener = listener;
		
		setupMessageHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}

}
