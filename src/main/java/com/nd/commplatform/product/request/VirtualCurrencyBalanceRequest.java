/*
 * Queries the user's virtual currency balance and delivers it to the listener. requestBalance
 * wires a MessageHandler, then sendRequest posts a header-only packet and keeps the response
 * buffer under the returned request id. On completion handleResponse checks the reply; for result
 * code 0, parseBalance reads the currency details and the balance. It also writes the password
 * flags and the formatted balance into SessionState, where other code can read them. Connection
 * and transfer failures deliver -2, and empty or invalid replies -3.
 */
package com.nd.commplatform.product.request;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrency.NdVirtualCurrencyType;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.util.Logger;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * 查询虚拟币余额
 *
 */
public class VirtualCurrencyBalanceRequest extends BaseRequest {
	private final short commandId = 0x026D; // 命令ID： 621 虚拟币余额查询

	private MessageHandler messageHandler;

	private HashMap<Integer, BufferData> buffers = new HashMap<Integer, BufferData>();

	private int requestId;

	private ResponseParser response;

	/**
	 * The buffer is read before cancelRequest removes it from the map.
	 */
	private void handleResponse(int requestId) {
		BufferData bufferData = buffers.get(requestId);
		cancelRequest();

		if (null == bufferData.getByteBuffer()
				|| bufferData.getByteBuffer().length == 0) {
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(bufferData.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}

		int code = response.getResultCode();
		switch (code) {
		case 0:
			Logger.info(tag, "success request data!", context);
			parseBalance(code);
			break;
		// Code 2 marks the session as logged out in the shared state.
		case 2:
			Logger.error(tag, "this error code is " + code, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(code, null);
			break;
		default:
			Logger.error(tag, "this error code is " + code, context);
			deliverResult(code, null);
			break;
		}
	}

	/**
	 * The SessionState password fields are written before the result object is built, so they are
	 * updated before any later field of the reply is read.
	 */
	private void parseBalance(int code){
		SessionState.needCheckPayPassword = response
					.getString("NeedCheckPayPassword");
		final String hasPassword = response.getString("HasPassword");
		// A missing HasPassword counts as true; otherwise only "1", after trimming, means true.
		SessionState.hasPassword = hasPassword == null ? true : hasPassword
					.trim().equals("1");

		NdVirtualCurrencyBalance ret = new NdVirtualCurrencyBalance();
		final String name = response.getString("Name");
		final String ratio = response.getString("Ratio");
		final String unit = response.getString("Unit");
		String money = response.getString("Money");
		NdVirtualCurrencyType type = NdVirtualCurrencyType.BEAN91;
		// Money "1" selects CUSTOM, and any other value, including missing or "0", keeps BEAN91.
		if(null!=money && !money.trim().equals("".trim()) && !money.equals("0")){
			if(money.equals("1")){
				type = NdVirtualCurrencyType.CUSTOM;
			}
		}else{
			type = NdVirtualCurrencyType.BEAN91;
		}
		NdVirtualCurrency currency = new NdVirtualCurrency();
		currency.setType(type);
		currency.setName(name);
		currency.setRatio(Integer.parseInt(ratio));
		currency.setUnit(unit);
		ret.setCurrency(currency);
		String bal = response.getString("Balance");
		// A non-blank Balance is reformatted with two decimals and a dot separator, e.g. "7"
		// becomes "7.00" and "3.5" becomes "3.50". A blank or missing value is stored in
		// SessionState as is, and no balance is set on the result.
		if (null != bal && !bal.trim().equals("".trim())) {
			double dbal = Double.parseDouble(bal);
			// 固定使用小数点，以便下面的 Double.parseDouble 能解析
			DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			bal = df.format(dbal);
		}
		SessionState.virtualBalance = bal;
		if (null != bal && bal.length() > 0) {
			ret.setBalance(Double.parseDouble(bal));
		}
		deliverResult(code, ret);
	}

	/**
	 * Each listener ignores callbacks for other request ids. A nonzero result on connect or
	 * transfer cancels the transfer and delivers -2.
	 */
	private void setupHandler() {
		messageHandler = new MessageHandler();
		messageHandler
				.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
					@Override
					public void onProcessComplete(int requestId, int dataLen) {
						if (requestId == VirtualCurrencyBalanceRequest.this.requestId) {
							VirtualCurrencyBalanceRequest.this.handleResponse(requestId);
						}
					}
				});
		messageHandler
				.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
					// 建立连接后触发，result 非 0 表示失败
					@Override
					public void onBuildConnect(int requestId, int result) {
						if (result != 0) {
							if (requestId == VirtualCurrencyBalanceRequest.this.requestId) {
								cancelRequest();
								VirtualCurrencyBalanceRequest.this.deliverResult(
										-2, null);
							}
						}
					}
				});
		messageHandler
				.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
					@Override
					public void onProcessError(int requestId, int result,
							Exception e) {
						if (requestId == VirtualCurrencyBalanceRequest.this.requestId) {
							if (result != 0) {
								cancelRequest();
								VirtualCurrencyBalanceRequest.this.deliverResult(
										-2,
										null);
							}
						}
					}
				});
	}

	/**
	 * Only a header is built, because the balance query sends no parameters.
	 */
	private byte[] buildPacket() {
		PacketBuilder packetBuilder = new PacketBuilder((byte) 0,
				commandId, context);
		return packetBuilder.buildHeader();
	}

	/**
	 * Returns the transfer's request id; the balance arrives later through listener.
	 */
	public int requestBalance(Context context, NdCallbackListener<NdVirtualCurrencyBalance> listener) {
		this.context = context;
		this.listener = listener;
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}

	/**
	 * The buffer is stored under the returned id, so handleResponse can find it.
	 */
	private int sendRequest() {
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.url, buildPacket(),
				bufferData, null, messageHandler, context);
		buffers.put(requestId, bufferData);
		return requestId;
	}

	/**
	 * Exceptions while cancelling are printed and swallowed, so result delivery still follows.
	 */
	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId,
					messageHandler);
			buffers.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
