/*
 * Sends one request to a URL the caller sets and turns the reply into a single listener callback
 * carrying a result code and optional data. startRequest stores the URL, command, type, context
 * and listener, builds a MessageHandler, then posts the packet. The transfer engine reports back
 * through that handler, whose callbacks act only for the current requestId. Subclasses shape the
 * exchange through three hooks: fillParams supplies the request parameters, parseResult builds the
 * data on code 0, and onErrorCode sees other codes. Every path ends in notifyCallback, which maps
 * the code with ErrorCodeMapper before the listener sees it.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.util.ErrorCodeMapper;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class BaseRequest2<T> {
	protected static final byte MODE_NONE     = 0x00;
	protected static final byte MODE_BASIC    = 0x01;
	protected static final byte MODE_EXTENDED = 0x02;
	protected static final byte MODE_FULL     = 0x03;
	protected static final byte MODE_LEGACY   = 0x04;
	
	private NdCallbackListener<T> listener;
	private Context	context;
	private MessageHandler handler;
	private int requestId;
	private ResponseParser response;
	private String url;
	private byte type;
	private short command;
	
	/**
	 * Maps each transfer id to the buffer the engine fills. sendRequest adds an entry and
	 * cancelRequest removes it.
	 */
	private HashMap<Integer, BufferData> responses = new HashMap<Integer, BufferData>();
	
	private void clearSession() {
		// Result code 2 lands here, so the shared login flag and session id are reset for every
		// later request.
		SessionState.loggedIn = false;
		SessionState.sessionId = null;
	}
	
	private void handleResponse(final int requestId) {
		// The buffer must be read before cancelRequest, because cancelRequest removes this id's
		// entry from the map.
		final BufferData respData = this.responses.get(requestId);

		cancelRequest();
		
		// A missing or empty body and an unparseable one both report -3 with no data.
		if (respData.getByteBuffer() == null ||
			respData.getByteBuffer().length == 0) {
			notifyCallback(-3, null);
			return;
		}
		
		response = new ResponseParser(respData.getByteBuffer());
		if (!response.isValid()) {
			notifyCallback(-3, null);
			return;
		}

		final int errorCode = response.getResultCode();
		
		T result = null;
		// Code 0 asks the subclass for data, code 2 clears the session, and any other code goes to
		// onErrorCode. In every case the raw code is then passed on. For example, code 7 calls
		// onErrorCode(7) and then notifyCallback(7, null).
		switch (errorCode) {
		case 0:
			result = (T) parseResult(response);
			break;
		case 2:
			clearSession();
			break;
		default:
			onErrorCode(errorCode);
			break;
		}
		notifyCallback(errorCode, result);
	}

	private void setupHandler() {
		handler = new MessageHandler();
		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
			@Override
			public void onProcessComplete(final int requestIndex, final int param) {
				if (requestIndex == requestId) {
					handleResponse(requestIndex);
				}
			}
		});
		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
			@Override
			public void onBuildConnect(final int requestIndex, final int paramInt) {
				// A nonzero status while connecting cancels the transfer and reports -2; a zero
				// status does nothing.
				if (paramInt != 0 && requestIndex == requestId) {
					cancelRequest();
					notifyCallback(-2, null);
				}
			}
		});
		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(final int requestIndex, final int paramInt, final Exception e) {
				if (requestIndex == requestId && paramInt != 0) {
					cancelRequest();
					notifyCallback(-2, null);
				}
			}
		});
	}

	private byte[] buildRequest() {
		// The packet carries the type and command given to startRequest, and its body holds
		// whatever fillParams put into a fresh map.
		final PacketBuilder builder = new PacketBuilder(getType(), getCommand(), context);
		HashMap<String, String> params = new HashMap<String, String>();
		fillParams(params);
		return builder.buildWithParams(params);
	}
	
	private short getCommand() {
		return command;
	}

	private int sendRequest() {
		final BufferData respData = new BufferData();
		// The id returned by the engine becomes the current requestId, so handler events for ids
		// from earlier sends on this object are ignored from now on.
		this.requestId = CNetHttpTransfer.getInstance().netPostGetData
				(getUrl(), buildRequest(), respData, null, this.handler, context);
		this.responses.put(this.requestId, respData);
		return this.requestId;
	}

	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
			this.responses.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getUrl() {
		return url;
	}

	protected final int startRequest(final String url, final short command, final byte type, final Context context, final NdCallbackListener listener) {
		this.url = url;
		this.command = command;
		this.type = type;
		this.context = context;
		this.listener = listener;
		// The handler is built before sendRequest because it is passed to the transfer engine
		// along with the post.
		this.setupHandler();
		return this.sendRequest();
	}
	
	protected byte getType() {
		return type;
	}
	
	/**
	 * Called for every result code other than 0 and 2; the base version does nothing.
	 */
	protected void onErrorCode(int errorCode) {
	}
	
	protected void fillParams(HashMap<String, String> params) {
	}
	
	/**
	 * The value returned here is cast unchecked to T in handleResponse, so an override must return
	 * a T or null.
	 */
	protected Object parseResult(ResponseParser response) {
		return null;
	}
	
	@SuppressWarnings("unchecked")
	protected final void notifyCallback(final int errorCode, final T data) {
		// No callback is made when there is no listener or when the listener reports itself
		// destroyed.
		if(listener == null || listener.isDestroy()) {
			return;
		}
		final int resultCd = ErrorCodeMapper.map(errorCode);
		listener.callback(resultCd, data);
	}
}
