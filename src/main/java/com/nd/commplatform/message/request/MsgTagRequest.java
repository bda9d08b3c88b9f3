/*
 * Sends a command tag string to the server for checking under command 0x01C3 and reports the
 * server's ErrorCode and ErrorText to a listener. requestMsgTag stores the tag, context and
 * listener, builds a fresh MessageHandler and posts a packet holding CommandTag, returning the
 * request id. On completion for that id the reply is validated; with result code 0 the body's
 * ErrorCode and ErrorText are copied into an NdMsgTagResp, and an accepted tag of a particular
 * shape also saves a Uin through AccountManager before delivery. Failures report -2 or -3 with a
 * null result.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.entry.NdMsgTagResp;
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

/**
 * Command TAG check协议
 */
public class MsgTagRequest extends BaseRequest<NdMsgTagResp> {

	/**
	 * Kept after sending because parseTagResult splits it again once the server has answered.
	 */
	private String commandTag;
	/** 协议号 */
	private final short commandId = 0x01C3;

	/**
	 * Replaced per request and used for both posting and cancelling.
	 */
	private MessageHandler handler;

	private ResponseParser response;

	/**
	 * Buffers keyed by request id, added by sendRequest and removed by cancel.
	 */
	private HashMap<Integer, BufferData> datas;

	/**
	 * Id of the latest send; listeners ignore events for other ids.
	 */
	private int requestId_addNewUser;

	public MsgTagRequest() {
		datas = new HashMap<Integer, BufferData>();
	}

	/**
	 * 请求后回调，在这里进行解析和消息处理
	 */
	private void onRespTagResult(int requestId) {
		// Must be read before cancel removes the entry.
		BufferData data = datas.get(requestId);

		// 取消请求
		cancel();

		if (data.getByteBuffer() == null || data.getByteBuffer().length == 0) {
			// Failures deliver a null result, so the listener gets no NdMsgTagResp on these paths.
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(data.getByteBuffer());

		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", mContext);
			deliverResult(-3, null);
			return;
		}

		int result = response.getResultCode();

		switch (result) {
		/** 成功 */
		case 0:
			Logger.debug(tag, "success request data!", mContext);

			parseTagResult(result);
			break;

		/** 用户未登录或者过期 */
		case 2:

			Logger.error(tag, "this error code is " + result, mContext);
			// Code 2 clears the shared login flag and session id.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(result, null);
			break;
		/** 默认错误 */
		default:
			Logger.error(tag, "this error code is " + result, mContext);
			deliverResult(result, null);
			break;
		}
	}
	

	/**
	 * 解析 CommandTag 校验结果（ErrorCode 错误码，ErrorText 错误描述）；
	 * ErrorCode 为 0 且标签为 "101|1|...|Uin" 时保存其中的 Uin
	 * */
	private void parseTagResult(int result) {
		
		// ErrorCode comes from the response body and is separate from the packet result code,
		// which is already 0 on this path.
		String errorcode=response.getString("ErrorCode");
		String errortext=response.getString("ErrorText");
		NdMsgTagResp msgTagResp=new NdMsgTagResp();
		msgTagResp.setErrorCode(errorcode);
		msgTagResp.setErrorText(errortext);
		
		if(errorcode!=null&&errorcode.equals("0")){
			// The pipe is escaped because split takes a regular expression; "101|1|x|12345" yields
			// four parts and saves "12345".
			String []cmmandTags=commandTag.split("\\|");
			if(cmmandTags!=null&&cmmandTags.length>=4){
				if(cmmandTags[0].equals("101")){
					// Only the second part is trimmed; the fourth is saved exactly as written in
					// the tag.
					if(cmmandTags[1].trim().equals("1")){
						String uin=cmmandTags[3];
						AccountManager.getInstance().saveUin(mContext, uin);
					}
				}
			}
		}
		// The Uin is saved before delivery, so the listener runs after AccountManager has it.
		deliverResult(result, msgTagResp);
	}

	/**
	 * 设置请求参数
	 */
	private HashMap<String, String> setRequestParams() {
		Logger.debug("TAG", "Set request parameters!", mContext);
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.add("CommandTag", commandTag);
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
				if (dwRequestId == requestId_addNewUser) {
					onRespTagResult(dwRequestId);
				}
			}
		});

		handler.setOnBuildConnectListener(new OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int dwRequestId, int dwErrorCode) {
				// A zero error code is a successful connect and is ignored.
				if (dwErrorCode != 0) {
					// 设置网络请求错误码
					if (dwRequestId == requestId_addNewUser) {
						cancel();
						deliverResult(-2, null);
					}
				}
			}
		});

		handler.setOnProcessErrorListener(new OnProcessErrorListener() {

			@Override
			public void onProcessError(int dwRequestId, int dwErrorCode,
					Exception ex) {
				if (dwRequestId == requestId_addNewUser) {
					if (dwErrorCode != 0) {
						cancel();
						// 设置网络请求错误码
						deliverResult(-2, null);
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
		return builder.buildWithParams(setRequestParams());
	}

	/**
	 * 发送请求
	 */
	private int sendRequest() {
		BufferData data = new BufferData();
		// The returned id keys the buffer and is matched in the listeners.
		int result = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.url, setBody(), data, null, handler, mContext);
		requestId_addNewUser = result;
		datas.put(result, data);
		return result;
	}

	/**
	 * 取消请求
	 */
	private void cancel() {
		try {
			// Exceptions here are printed and swallowed so response handling continues.
			CNetHttpTransfer.getInstance()
					.netCancelTransfer(requestId_addNewUser, handler);
			datas.remove(requestId_addNewUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求校验 CommandTag
	 */
	public int requestMsgTag(String commandTag, Context context,
			NdCallbackListener<NdMsgTagResp> listener) {
		// Must be set before setCallBack and sendRequest, because setBody reads commandTag and the
		// parser reuses it later.
		this.commandTag = commandTag;
		this.mContext = context;
		this.listener = listener;

		setCallBack();

		Logger.debug(tag, "begin request data!", mContext);
		return sendRequest();
	}
}
