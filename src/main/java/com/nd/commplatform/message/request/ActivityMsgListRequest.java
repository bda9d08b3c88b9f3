/*
 * Fetches one page of friend activity messages from the server under command 0x0191 and hands the
 * outcome to a callback listener. requestActivityMsgList stores the pagination, context and
 * listener, builds a fresh MessageHandler, then posts a packet holding PageNo and PageSize and
 * returns the transfer's request id. When the handler reports completion for that id, the reply is
 * validated and, on result code 0, its MsgList array and count fields become an
 * NdAllFriendActivityMsgList. Each handled path ends in one deliverResult call: -2 for connection
 * or processing errors, -3 for an empty or invalid body, otherwise the server's own code.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdActivityMsgInfo;
import com.nd.commplatform.entry.NdAllFriendActivityMsgList;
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

public class ActivityMsgListRequest extends
		BaseRequest<NdAllFriendActivityMsgList> {

	/** 协议号 */
	private final short commandId = 0x0191;

	/**
	 * Rebuilt by setCallBack on every request and also passed to netCancelTransfer, so the cancel
	 * targets the same handler the transfer was started with.
	 */
	private MessageHandler handler;

	/**
	 * Source of the PageNo and PageSize parameters, and echoed into every page list this class
	 * returns, including empty error results.
	 */
	private NdPagination pagination;

	/**
	 * Kept as a field so parseActivityMsgList reads the same parsed body that
	 * onRespActivityMsgList has just validated.
	 */
	private ResponseParser response;

	/**
	 * Response buffers keyed by request id; sendRequest adds the entry and cancel removes it.
	 */
	private HashMap<Integer, BufferData> datas;

	/**
	 * Id of the latest send; all three listeners compare incoming ids with it and ignore events
	 * for any other transfer.
	 */
	private int requestId_MsgList;

	public ActivityMsgListRequest() {
		datas = new HashMap<Integer, BufferData>();
	}

	private void onRespActivityMsgList(int requestId_MsgList) {

		// The buffer must be fetched before cancel, because cancel removes this id's entry from
		// datas.
		BufferData data = datas.get(requestId_MsgList);

		// 取消请求
		cancel();

		// An empty body yields -3 with an empty result that still carries the pagination, so the
		// listener never receives null here.
		if (data.getByteBuffer() == null || data.getByteBuffer().length == 0) {
			deliverResult(-3, createEmptyResult());
			return;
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

			parseActivityMsgList(result);

			break;

		/** 用户未登录或者过期 */
		case 2:

			Logger.error(tag, "this error code is " + result, mContext);
			// Code 2 resets the shared SessionState login flag and session id, which affects every
			// other request using that state.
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
	 * 解析活动消息列表
	 */
	private void parseActivityMsgList(int result) {
		
		
		// Messages are collected one by one; an entry whose getJSONObject or getString call throws
		// JSONException (for example a missing key) is skipped and the loop carries on with the
		// next.
		List<NdActivityMsgInfo> activityMsgList = new ArrayList<NdActivityMsgInfo>();
		JSONArray resultJsonsArray = response.getJsonArray("MsgList");
		if (resultJsonsArray != null && resultJsonsArray.length() > 0) {
			int size = resultJsonsArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject tmpJsonObj = null;
				try {
					tmpJsonObj = resultJsonsArray.getJSONObject(i);
					
					NdActivityMsgInfo actmsgInfo=new NdActivityMsgInfo();
					NdUserMsgInfo ndUserMsgInfo = new NdUserMsgInfo();
					ndUserMsgInfo.setMsgId(tmpJsonObj.getString("MsgId"));
					NdBaseUserInfo UserInfo = new NdBaseUserInfo();
					UserInfo.setUin(tmpJsonObj.getString("FriendUin"));
					UserInfo.setNickName(tmpJsonObj.getString("NickName"));
					UserInfo.setCheckSum(tmpJsonObj.getString("CheckSum"));
					ndUserMsgInfo.setUserInfo(UserInfo);
					ndUserMsgInfo.setSendTime(tmpJsonObj.getString("SendTime"));
					
					NdMsgContent msgcontent = new NdMsgContent();
					msgcontent.setContent(tmpJsonObj.getString("Content"));
					ndUserMsgInfo.setMsgContent(msgcontent);
					actmsgInfo.setUserMsg(ndUserMsgInfo);
					String type=tmpJsonObj.getString("Type");
					// A blank Type falls back to 0; a value such as "3" becomes type 3.
					if(type==null||type.trim().equals("".trim())){
						type="0";
					}
					actmsgInfo.setType(Integer.parseInt(type));
					activityMsgList.add(actmsgInfo);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Missing or blank counts are read as "0" below, so a reply without TotalCount gives a
		// total of 0.
		String totalCountstr = response.getString("TotalCount");
		String newMsgCountstr = response.getString("NewMsgCount");
		String newSysMsgCountstr = response.getString("NewSysMsgCount");
		
		
		if(totalCountstr==null||totalCountstr.trim().equals("".trim())){
			totalCountstr="0";
		}
		if(newMsgCountstr==null||newMsgCountstr.trim().equals("".trim())){
			newMsgCountstr="0";
		}
		if(newSysMsgCountstr==null||newSysMsgCountstr.trim().equals("".trim())){
			newSysMsgCountstr="0";
		}
		
		// The list holds only parsed entries, while TotalCount comes from the server, so for
		// instance 5 entries can sit beside a total of 42.
		NdPageList<NdActivityMsgInfo> pageList = createEmptyPageList();
		pageList.setList(activityMsgList);
		pageList.setTotalCount(Integer.parseInt(totalCountstr));
		NdAllFriendActivityMsgList allFriendActivityMsgLis=new NdAllFriendActivityMsgList();
		allFriendActivityMsgLis.setPageList(pageList);
		allFriendActivityMsgLis.setNewMsgCount(Integer.parseInt(newMsgCountstr));
		allFriendActivityMsgLis.setNewSysMsgCount(Integer.parseInt(newSysMsgCountstr));
		deliverResult(result, allFriendActivityMsgLis);

	}

	/**
	 * 设置请求参数
	 */
	private HashMap<String, String> setRequestParamsUinState() {
		Logger.debug("TAG", "Set request parameters!", mContext);
		ParamMap<String, String> params = new ParamMap<String, String>();

		params.add("PageNo", String.valueOf(pagination.getPageIndex()));
		params.add("PageSize", String.valueOf(pagination.getPageSize()));

		return params;
	}

	private NdPageList<NdActivityMsgInfo> createEmptyPageList() {
		NdPageList<NdActivityMsgInfo> pageList = new NdPageList<NdActivityMsgInfo>();
		pageList.setPagination(pagination);
		return pageList;
	}

	/**
	 * 设置回调接口
	 */
	private void setCallBack() {
		// A new handler per call means listeners from an earlier request on this object are
		// replaced.
		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int dwRequestId, int dwLen) {
				// 开始解析数据
				if (dwRequestId == requestId_MsgList) {
					onRespActivityMsgList(dwRequestId);
				}
			}
		});

		handler.setOnBuildConnectListener(new OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int dwRequestId, int dwErrorCode) {
				// A zero error code is treated as a successful connect and ignored; only failures
				// for the current id cancel and report -2.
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
				// Same handling as a failed connect: cancel, then -2 with an empty result.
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
		// The packet carries command 0x0191 and the page parameters from setRequestParamsUinState.
		PacketBuilder builder = new PacketBuilder((byte) 0x00, commandId,
				mContext);
		return builder.buildWithParams(setRequestParamsUinState());
	}

	private NdAllFriendActivityMsgList createEmptyResult() {
		NdAllFriendActivityMsgList pageList = new NdAllFriendActivityMsgList();
		pageList.setPageList(createEmptyPageList());
		return pageList;
	}
	
	/**
	 * 发送请求
	 */
	private int sendRequest() {
		BufferData data = new BufferData();
		// The returned value serves as the request id; the same BufferData is later read in
		// onRespActivityMsgList when completion fires for that id.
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
			// Any exception from cancelling is printed and swallowed, so callers continue to
			// deliverResult regardless.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId_MsgList, handler);
			datas.remove(requestId_MsgList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 请求活动消息列表
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            回调接口
	 */
	public int requestActivityMsgList(NdPagination pagination, Context context,
			NdCallbackListener<NdAllFriendActivityMsgList> listener) {
		// Fields must be set before setCallBack and sendRequest, since setBody reads pagination
		// and mContext and the post uses the new handler.
		this.pagination=pagination;
		this.mContext = context;
		this.listener = listener;

		setCallBack();

		Logger.debug(tag, "begin request data!", mContext);
		return sendRequest();
	}

}
