/*
 * Fetches help text from the pay server and hands it to the listener as a string. requestHelpText
 * stores the context and listener, registers callbacks on a new MessageHandler and posts a
 * header-only packet. When the engine reports completion for the matching transfer id,
 * handleResponse checks the reply and delivers either the HelpText value or an error code with
 * null. Empty or invalid replies give -3, and connection or processing errors give -2. Result code
 * 2 also clears the shared login state.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

/**
 * 帮助文本
 * 
 */
public class HelpTextRequest extends BaseRequest {

	private ResponseParser response;

	private int requestId;

	private HashMap<Integer, BufferData> buffers = new HashMap<Integer, BufferData>();

	private MessageHandler handler;

	private void handleResponse(int mid) {
		// Read before cancelRequest, which removes this id's buffer from the map.
		BufferData buffer = buffers.get(mid);
		cancelRequest();
		if (null == buffer.getByteBuffer() || 0 == buffer.getByteBuffer().length) {
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(buffer.getByteBuffer());

		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);

		} else {
			int code = response.getResultCode();
			switch (code) {
			case 0: {
				Logger.info(tag, "success request data!", context);

				parseHelpText(code);

				break;
			}
			case 2: {
				Logger.error(tag, "this error code is " + code, context);
				SessionState.loggedIn = false;
				SessionState.sessionId = null;

				deliverResult(code, null);
				break;
			}
			default: {
				Logger.error(tag, "this error code is " + code, context);

				deliverResult(code, null);
			}
			}
		}
	}

	private void parseHelpText(int code) {
		// The value is passed on as the parser returns it, so the listener gets null if the reply
		// has no HelpText field.
		String helpTxt = response.getValue("HelpText");
		deliverResult(code, helpTxt);
	}

	private void setupHandler() {
		handler = new MessageHandler();

		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int mid, int transferedBytes) {
				// Events whose id differs from requestId are ignored.
				if (mid == requestId) {
					handleResponse(mid);
				}
			}
		});

		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int mid, int stateCode) {

				if (stateCode != 0) {
					if (mid == requestId) {
						cancelRequest();
						deliverResult(-2, null);
					}
				}
			}

		});

		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

			@Override
			public void onProcessError(int mid, int messageType, Exception ex) {
				// Only a nonzero message type counts as a failure here; errors with type 0 are
				// neither cancelled nor reported.
				if (mid == requestId && messageType != 0) {
					cancelRequest();
					deliverResult(-2, null);
				}
			}

		});
	}

	private byte[] buildRequest() {
		PacketBuilder builder = new PacketBuilder((byte) 0, (short) 202, context);
		// No parameters are sent, only the header built for this command.
		return builder.buildHeader();
	}

	private int sendRequest() {
		BufferData buffer = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.PAY_SERVER_URL, buildRequest(), buffer, null,
				handler, context);
		buffers.put(requestId, buffer);
		return requestId;
	}

	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
			buffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int requestHelpText(Context context, NdCallbackListener listener) {
		this.context = context;
		this.listener = listener;
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}

}
