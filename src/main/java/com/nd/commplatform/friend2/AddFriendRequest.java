/*
 * Sends one add-friend request over the platform's HTTP transfer and reports the outcome to a
 * callback listener. requestAddFriend stores the target uin, note, context and listener, wires a
 * MessageHandler, then posts a packet built from FriendUin and Note. The returned request id keys
 * the response buffer. Transfer callbacks that carry that id either hand the buffer to
 * handleResponse or report -2. Empty or unparseable data reports -3, result code 2 also clears the
 * shared session state, and a confirmed add records the friend through AccountManager.
 */
package com.nd.commplatform.friend2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.entry.NdRequestAddFriendResult;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class AddFriendRequest extends BaseRequest {

	/**
	 * Id returned by the transfer for the latest send; callbacks carrying any other id are
	 * ignored.
	 */
	private int requestId;
	private String friendUin;
	private String note;

	private final short serviceId = 0x0131;

	private ResponseParser parser;

	/**
	 * Maps a request id to the buffer the transfer fills; an entry is added on send and removed on
	 * cancel.
	 */
	private HashMap<Integer, BufferData> responseBuffers = new HashMap<Integer, BufferData>();

	private MessageHandler handler;

	@SuppressWarnings("unused")
	private void handleResponse(int requestId) {

		// The buffer must be fetched before cancelRequest, because cancelRequest removes this
		// entry from the map.
		BufferData bufferData = responseBuffers.get(requestId);

		cancelRequest();

		if (bufferData.getByteBuffer() == null
				|| bufferData.getByteBuffer().length == 0) {

			// -3 marks empty or invalid response data, while failed connects and transfer errors
			// report -2.
			deliverResult(-3, null);
			return;
		}

		parser = new ResponseParser(bufferData.getByteBuffer());

		if (!parser.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}

		int resultCode = parser.getResultCode();

		switch (resultCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseAddFriendResult(resultCode);
			break;

		case 2:
			Logger.error(tag, "this error code is " + resultCode, context);
			// These SessionState fields are static, so clearing them here logs the session out for
			// code outside this request as well.
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(resultCode, null);
			break;

		default:
			// 其余错误码都使用默认值
			Logger.error(tag, "this error code is " + resultCode, context);
			deliverResult(resultCode, null);
			break;
		}
	}

	private void parseAddFriendResult(int resultCode) {

		String requestResult = parser
				.getString("RequestResult");

		// A missing or blank RequestResult is treated as invalid data and reported as -3 with no
		// result object.
		if (requestResult == null
				|| requestResult.trim().equals("".trim())) {
			// 返回无效数据
			deliverResult(-3, null);
			return;
		}
		int requestAddFriendResult = Integer.valueOf(requestResult);

		// Only a value of 1 records the friend locally; any other value is still delivered under
		// result code 0, so the caller reads it from the result object.
		if (requestAddFriendResult == 1) {
			// 添加好友成功
			AccountManager.getInstance().addFriend(context, friendUin);
		}

		NdRequestAddFriendResult addFriendResult = new NdRequestAddFriendResult();

		addFriendResult.setUin(friendUin);
		addFriendResult.setResultCode(requestAddFriendResult);

		deliverResult(resultCode, addFriendResult);

	}

	private HashMap<String, String> buildParams() {

		Logger.debug("TAG", "Set request parameters!", context);

		HashMap<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("FriendUin", friendUin);

		paramMap.put("Note", note);

		return paramMap;
	}

	private void setupHandler() {
		handler = new MessageHandler();
		handler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					@Override
					public void onProcessComplete(int requestId, int dataLength) {
						if (requestId == AddFriendRequest.this.requestId) {
							handleResponse(requestId);
						}
					}
				});
		handler
				.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
					@Override
					public void onBuildConnect(int requestId, int responseCode) {
						if (responseCode != 0
								&& requestId == AddFriendRequest.this.requestId) {
							cancelRequest();
							deliverResult(-2,
									null);
						}
					}
				});
		handler
				.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
					@Override
					public void onProcessError(int requestId, int errorCode,
							Exception e) {
						if (requestId == AddFriendRequest.this.requestId
								&& errorCode != 0) {
							cancelRequest();
							deliverResult(-2,
									null);
						}
					}
				});
	}

	private byte[] buildBody() {
		PacketBuilder packetBuilder = new PacketBuilder((byte) 1,
				serviceId, context);
		HashMap<String, String> paramMap = buildParams();
		byte[] data = packetBuilder.buildWithParams(paramMap);
		return data;
	}

	private int sendRequest() {
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.serverUrl, buildBody(), bufferData, null, handler,
				context);
		// Stored under the new id so handleResponse can find the bytes once the completion
		// callback arrives.
		responseBuffers.put(requestId, bufferData);
		return requestId;
	}

	/**
	 * Cancels the transfer and drops its buffer; an exception is only printed, so the caller still
	 * goes on to deliver a result.
	 */
	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance()
					.netCancelTransfer(requestId, handler);
			responseBuffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加好友接口
	 */
	public int requestAddFriend(String friendUin, String note,
			Context context, NdCallbackListener listener) {

		this.friendUin = friendUin;

		this.note = note;

		this.context = context;

		this.listener = listener;

		// The handler must exist before sendRequest, because it is passed to the transfer with the
		// post.
		setupHandler();

		Logger.debug(tag, "begin request data!", context);

		// Returns the transfer's request id at once; the outcome arrives later through the
		// listener.
		return sendRequest();

	}

}
