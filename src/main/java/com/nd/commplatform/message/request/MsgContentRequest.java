/*
 * Fetches the body text of one message, identified by its id, from the server under command
 * 0x0194. requestMsgContent stores the id, context and listener, builds a fresh MessageHandler,
 * posts a packet holding MsgId and returns the transfer's request id. On completion for that id
 * the reply is validated and, for result code 0, its Content field is wrapped in an NdMsgContent.
 * Connection or processing failures report -2, an empty or invalid body reports -3, and all
 * failure paths pass a null result to the listener.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;
import com.nd.net.netengine.MessageHandler.OnBuildConnectListener;
import com.nd.net.netengine.MessageHandler.OnProcessCompleteListener;
import com.nd.net.netengine.MessageHandler.OnProcessErrorListener;

import java.util.HashMap;

public class MsgContentRequest extends BaseRequest<NdMsgContent> {

	/** 协议号 */
	private final short commandId = 0x0194;

	/**
	 * Recreated by setCallBack per request and handed to both the post and the cancel call.
	 */
	private MessageHandler handler;

	private ResponseParser response;

	/**
	 * Sent as the MsgId parameter; set only by requestMsgContent.
	 */
	private String msgId;

	/**
	 * Buffers keyed by request id, added in sendRequest and removed in cancel.
	 */
	private HashMap<Integer, BufferData> datas;

	/**
	 * Listeners act only on events whose id matches this value from the latest send.
	 */
	private int requestId_MsgContent;

	public MsgContentRequest() {
		datas = new HashMap<Integer, BufferData>();
	}

	private void onRespContent(int requestId_MsgContent) {

		// Read before cancel, which removes this id's entry.
		BufferData data = datas.get(requestId_MsgContent);

		// 取消请求
		cancel();

		if (data.getByteBuffer() == null || data.getByteBuffer().length == 0) {
			// Unlike the list requests, failures here deliver null, so listeners must handle a
			// null NdMsgContent.
			deliverResult(-3,null);
			return ;
		}

		response = new ResponseParser(data.getByteBuffer());

		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", mContext);
			deliverResult(-3,null);
			return;
		}

		int result = response.getResultCode();

		switch (result) {

		/** 成功 */
		case 0:

			Logger.debug(tag, "success request data!", mContext);

			parseContent(result);
			break;

		/** 用户未登录或者过期 */
		case 2:

			Logger.error(tag, "this error code is " + result, mContext);
			// Code 2 clears the shared login flag and session id before reporting.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(result,null);

			break;

		/** 默认错误 */
		default:
			Logger.error(tag, "this error code is " + result, mContext);
			deliverResult(result,null);
			break;
		}
	}
	
	
	
	/**
	 * 消息内容解析
	 */
	private void parseContent(int result) {
	
		NdMsgContent ndMsgContent=new NdMsgContent();
		// Content is passed through as returned by the parser, with no default for a missing
		// field.
		ndMsgContent.setContent(response.getString("Content"));
		deliverResult(result,ndMsgContent);

	}


	

	/**
	 * 设置请求参数
	 */
	private HashMap<String, String> setRequestParamsUinState() {
		Logger.debug("TAG", "Set request parameters!", mContext);
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.add("MsgId", msgId);
		return params;
	}



	/**
	 * 设置回调接口
	 */
	private void setCallBack() {
		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int dwRequestId, int dwLen) {
				// 开始解析数据
				if (dwRequestId == requestId_MsgContent) {
					onRespContent(dwRequestId);
				}
			}
		});

		handler.setOnBuildConnectListener(new OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int dwRequestId, int dwErrorCode) {
				// A zero error code counts as a successful connect and is ignored.
				if (dwErrorCode != 0) {
					// 设置网络请求错误码
					if (dwRequestId == requestId_MsgContent) {
						cancel();
						deliverResult(-2,null);
					}
				}
			}
		});

		handler.setOnProcessErrorListener(new OnProcessErrorListener() {

			@Override
			public void onProcessError(int dwRequestId, int dwErrorCode,
					Exception ex) {
				if (dwRequestId == requestId_MsgContent) {
					if (dwErrorCode != 0) {
						cancel();
						// 设置网络请求错误码
						deliverResult(-2,null);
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
		// The returned id is stored and used as the key for the buffer read on completion.
		int result = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.url, setBody(), data, null, handler, mContext);

		requestId_MsgContent = result;
		datas.put(result, data);
		return result;
	}

	/**
	 * 取消请求
	 */
	private void cancel() {
		try {
			// Exceptions while cancelling are printed and swallowed.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId_MsgContent, handler);
			datas.remove(requestId_MsgContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 请求消息内容
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            回调接口
	 */
	public int requestMsgContent(String msgID, Context context,
			NdCallbackListener<NdMsgContent> listener) {
		// Set before setCallBack and sendRequest, since setBody reads msgId and mContext.
		this.msgId=msgID;
		this.mContext = context;
		this.listener = listener;

		setCallBack();

		Logger.debug(tag, "begin request data!", mContext);
		return sendRequest();
	}
}
