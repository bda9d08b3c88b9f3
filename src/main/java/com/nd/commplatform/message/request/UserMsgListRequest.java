/*
 * Fetches one page of the user's message list from the server under command 0x019C and delivers it
 * as an NdPageList of NdUserMsgInfo. requestMsgList stores the pagination, context and listener,
 * builds a fresh MessageHandler and posts a packet with PageNo and PageSize, returning the request
 * id. On completion for that id the reply is validated and, for result code 0, each MsgList entry
 * becomes an NdUserMsgInfo with sender, content, send time, new count and status. Every failure
 * still delivers an empty page list carrying the request's pagination: -2 for connection or
 * processing errors, -3 for an empty or invalid body, otherwise the server's code.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdUserMsgInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;
import com.nd.net.netengine.MessageHandler.OnBuildConnectListener;
import com.nd.net.netengine.MessageHandler.OnProcessCompleteListener;
import com.nd.net.netengine.MessageHandler.OnProcessErrorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgListRequest extends
		BaseRequest<NdPageList<NdUserMsgInfo>> {

	/** 协议号 */
	private final short commandId = 0x019C;

	/**
	 * Rebuilt by setCallBack for every request; cancel passes it to netCancelTransfer.
	 */
	private MessageHandler handler;

	/**
	 * Supplies PageNo and PageSize and is attached to every returned page list.
	 */
	private NdPagination pagination;

	/**
	 * Field so parseMsgList reads the body already validated in onRespMsgList.
	 */
	private ResponseParser response;

	/**
	 * Buffers keyed by request id: put by sendRequest, removed by cancel.
	 */
	private HashMap<Integer, BufferData> datas;

	/**
	 * Id of the latest send; events for any other id are ignored by all three listeners.
	 */
	private int requestId_MsgList;

	public UserMsgListRequest() {
		datas = new HashMap<Integer, BufferData>();
	}

	private void onRespMsgList(int requestId_MsgList) {

		// Fetched before cancel, which removes the entry from datas.
		BufferData data = datas.get(requestId_MsgList);

		// 取消请求
		cancel();

		// An empty body gives -3 with an empty page list rather than null.
		if (data.getByteBuffer() == null || data.getByteBuffer().length == 0) {
			deliverResult(-3, createEmptyResult());
			return ;
		}

		response = new ResponseParser(data.getByteBuffer());

		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", mContext);
			deliverResult(-3, createEmptyResult());
			return;
		}

		int result = response.getResultCode();

		switch (result) {

		/** 成功 */
		case 0:

			Logger.debug(tag, "success request data!", mContext);

			parseMsgList(result);
			break;

		/** 用户未登录或者过期 */
		case 2:

			Logger.error(tag, "this error code is " + result, mContext);
			// Code 2 clears the shared login flag and session id, which other requests also read.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(result, createEmptyResult());

			break;

		/** 默认错误 */
		default:
			Logger.error(tag, "this error code is " + result, mContext);
			deliverResult(result, createEmptyResult());
			break;
		}
	}
	
	
	
	/**
	 * 解析用户消息列表
	 */
	private void parseMsgList(int result) {
		
		// Entries are built one at a time; a JSONException from getJSONObject or getString, for
		// example a missing key, drops just that entry.
		List<NdUserMsgInfo> msgList = new ArrayList<NdUserMsgInfo>();
		JSONArray resultJsonsArray = response.getJsonArray("MsgList");
		if (resultJsonsArray != null && resultJsonsArray.length() > 0) {
			int size = resultJsonsArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject tmpJsonObj = null;
				try {
					tmpJsonObj = resultJsonsArray.getJSONObject(i);
					NdUserMsgInfo ndUserMsgInfo = new NdUserMsgInfo();
					ndUserMsgInfo.setMsgId(tmpJsonObj.getString("MsgId"));
					NdBaseUserInfo UserInfo = new NdBaseUserInfo();
					// This list reads the sender from "Uin", whereas the activity list reads
					// "FriendUin".
					UserInfo.setUin(tmpJsonObj.getString("Uin"));
					UserInfo.setNickName(tmpJsonObj.getString("NickName"));
					UserInfo.setCheckSum(tmpJsonObj.getString("CheckSum"));
					ndUserMsgInfo.setUserInfo(UserInfo);
					
					NdMsgContent msgcontent = new NdMsgContent();
					msgcontent.setContent(tmpJsonObj.getString("Content"));
					ndUserMsgInfo.setMsgContent(msgcontent);
					
					ndUserMsgInfo.setSendTime(tmpJsonObj.getString("SendTime"));
					
					String NewCount=tmpJsonObj.getString("NewCount");
					// A blank NewCount is read as 0.
					if(NewCount==null||NewCount.trim().equals("".trim())){
						NewCount="0";
					}
					ndUserMsgInfo.setNewCount(Integer.parseInt(NewCount));
					
					String State=tmpJsonObj.getString("State");
					if(State==null||State.trim().equals("".trim())){
						State="0";
					}
					// Any nonzero State marks the message true: "0" gives false, "1" or "3" give
					// true, and a blank value counts as "0".
					ndUserMsgInfo.setStatus(Integer.parseInt(State)==0?false:true);
					
					msgList.add(ndUserMsgInfo);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Missing or blank TotalCount becomes 0, independent of how many entries were parsed.
		String totalCountstr = response.getString("TotalCount");
		if(totalCountstr==null||totalCountstr.trim().equals("".trim())){
			totalCountstr="0";
		}
		// Starting from createEmptyResult keeps the request's pagination on the returned page.
		NdPageList<NdUserMsgInfo> pageList = createEmptyResult();
		pageList.setList(msgList);
		pageList.setTotalCount(Integer.parseInt(totalCountstr));
		deliverResult(result, pageList);

	}

	/**
	 * 设置请求参数
	 */
	private HashMap<String, String> setRequestParamsUinState() {
		Logger.debug("TAG", "Set request parameters!", mContext);
		ParamMap<String, String> params = new ParamMap<String, String>();

		// The page index is sent under the name PageNo.
		params.add("PageNo", String.valueOf(pagination.getPageIndex()));
		params.add("PageSize", String.valueOf(pagination.getPageSize()));

		return params;
	}

	private NdPageList<NdUserMsgInfo> createEmptyResult() {
		NdPageList<NdUserMsgInfo> pageList = new NdPageList<NdUserMsgInfo>();
		pageList.setPagination(pagination);
		return pageList;
	}

	/**
	 * 设置回调接口
	 */
	private void setCallBack() {
		// A new handler per call replaces listeners from an earlier request on this object.
		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int dwRequestId, int dwLen) {
				// 开始解析数据
				if (dwRequestId == requestId_MsgList) {
					onRespMsgList(dwRequestId);
				}
			}
		});

		handler.setOnBuildConnectListener(new OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int dwRequestId, int dwErrorCode) {
				// Only a nonzero error for the current id cancels and reports -2; zero is taken as
				// a successful connect.
				if (dwErrorCode != 0) {
					// 设置网络请求错误码
					if (dwRequestId == requestId_MsgList) {
						cancel();
						deliverResult(-2,
								createEmptyResult());
					}
				}
			}
		});

		handler.setOnProcessErrorListener(new OnProcessErrorListener() {

			@Override
			public void onProcessError(int dwRequestId, int dwErrorCode,
					Exception ex) {
				// Handled like a failed connect: cancel, then -2 with an empty page list.
				if (dwRequestId == requestId_MsgList) {
					if (dwErrorCode != 0) {
						cancel();
						// 设置网络请求错误码
						deliverResult(-2,
								createEmptyResult());
					}
				}
			}
		});
	}

	/**
	 * 构建协议包
	 */
	private byte[] setBody() {
		PacketBuilder builder = new PacketBuilder((byte) 0x00, commandId,
				mContext);
		return builder.buildWithParams(setRequestParamsUinState());
	}

	/**
	 * 发送请求
	 */
	private int sendRequest() {
		BufferData data = new BufferData();
		// The returned id becomes requestId_MsgList and keys the buffer read on completion.
		int result = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.url, setBody(), data, null, handler, mContext);

		requestId_MsgList = result;
		datas.put(result, data);
		return result;
	}

	/**
	 * 取消请求
	 */
	private void cancel() {
		try {
			// Exceptions while cancelling are printed and swallowed.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId_MsgList, handler);
			datas.remove(requestId_MsgList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 请求用户消息列表
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            回调接口
	 */
	public int requestMsgList(NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdUserMsgInfo>> listener) {
		// Set before setCallBack and sendRequest, since setBody reads pagination and mContext.
		this.pagination=pagination;
		this.mContext = context;
		this.listener = listener;
		setCallBack();

		Logger.debug(tag, "begin request data!", mContext);
		return sendRequest();
	}


}
