/*
 * Fetches one page of recharge records for a month and delivers them as an NdPageList.
 * requestRechargeRecords saves the page index, page size, month, context and listener. It then
 * registers transfer callbacks and posts PageNo, PageSize and QueryMonth to the pay server. On
 * completion for the matching transfer id, parseRecords reads the total count and a delimited Data
 * string into NdReChargingRecord items. Every error path delivers a page from newPageList instead
 * of null, so the listener receives pagination carrying the requested index and size.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 充值纪录
 * 
 */
public class RechargeRecordRequest extends BaseRequest {

	private ResponseParser response;

	private final short commandCode = 0xd1;

	private int requestId;

	private int pageIndex;

	private int pageSize;

	private String queryMonth;

	/**
	 * Holds the response buffer for each transfer id until handleResponse reads it or
	 * cancelRequest removes it.
	 */
	private HashMap<Integer, BufferData> buffers = new HashMap<Integer, BufferData>();

	private MessageHandler handler;

	private void handleResponse(int mid) {
		// Taken before cancelRequest, which deletes this entry.
		BufferData buffer = buffers.get(mid);
		cancelRequest();
		if (null == buffer.getByteBuffer() || 0 == buffer.getByteBuffer().length) {
			deliverResult(-3, newPageList());
			return;
		}

		response = new ResponseParser(buffer.getByteBuffer());

		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, newPageList());

		} else {
			int code = response.getResultCode();
			switch (code) {
			case 0: {
				Logger.info(tag, "success request data!", context);

				parseRecords(code);

				break;
			}
			case 2: {
				Logger.error(tag, "this error code is " + code, context);
				SessionState.loggedIn = false;
				SessionState.sessionId = null;

				deliverResult(code, newPageList());
				break;
			}
			default: {
				Logger.error(tag, "this error code is " + code, context);

				deliverResult(code, newPageList());
			}
			}
		}
	}

	private void parseRecords(int code) {
		NdPageList page = newPageList();

		String totalCountStr = response.getValue("TotalCount");
		// A missing TotalCount becomes 0; otherwise the text is parsed as an int.
		int totalCount = (totalCountStr == null) ? 0 : Integer.parseInt(totalCountStr);

		page.setTotalCount(totalCount);

		String data = response.getValue("Data");
		List<NdReChargingRecord> records = new ArrayList<NdReChargingRecord>();
		// Data holds records separated by ";" and fields separated by ","; for example
		// "t1,s1,a,2.5;t2,s2,b,10" yields two records whose bean amounts are 2.5 and 10.0. A null
		// or blank Data leaves the list empty.
		if (null != data && !data.trim().equals("".trim())) {
			String[] datas = data.split(";");

			for (String single : datas) {
				NdReChargingRecord record = new NdReChargingRecord();
				String[] items = single.split(",");

				// Fields are read by position: time, serial, type, then the bean amount parsed as
				// a double; any fields after the fourth are ignored.
				record.setTime(items[0]);
				record.setSerial(items[1]);
				record.setType(items[2]);
				record.setBeanAmount(Double.parseDouble(items[3]));

				records.add(record);
			}
		}

		page.setList(records);

		deliverResult(code, page);
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		ParamMap params = new ParamMap<String, String>();
		// Page number and size are sent as decimal strings, so a pageIndex of 3 becomes "3".
		params.putParam("PageNo", String.valueOf(pageIndex));
		params.putParam("PageSize", String.valueOf(pageSize));
		params.putParam("QueryMonth", queryMonth);

		return params;
	}

	/**
	 * Builds an empty page that carries only the requested pageIndex and pageSize; parseRecords
	 * fills in the rest, and error paths send it as it is.
	 */
	private NdPageList newPageList() {
		NdPageList page = new NdPageList();

		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex);
		pagination.setPageSize(pageSize);
		page.setPagination(pagination);

		return page;
	}

	private void setupHandler() {
		handler = new MessageHandler();

		handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

			@Override
			public void onProcessComplete(int mid, int transferedBytes) {
				if (mid == requestId) {
					handleResponse(mid);
				}
			}
		});

		handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

			@Override
			public void onBuildConnect(int mid, int stateCode) {

				// A nonzero state code while connecting for this transfer is reported as -2 with
				// an empty page.
				if (stateCode != 0) {
					if (mid == requestId) {
						cancelRequest();
						deliverResult(-2, newPageList());
					}
				}
			}

		});

		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

			@Override
			public void onProcessError(int mid, int messageType, Exception ex) {
				if (mid == requestId && messageType != 0) {
					cancelRequest();
					deliverResult(-2, newPageList());
				}
			}

		});
	}

	private byte[] buildRequest() {
		PacketBuilder builder = new PacketBuilder((byte) 0, commandCode, context);
		return builder.buildWithParams(buildParams());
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

	/**
	 * The fields must be set before setupHandler and sendRequest, because buildParams and
	 * newPageList read them when the packet is built and when results arrive. Returns the transfer
	 * id.
	 */
	public int requestRechargeRecords(int pageIndex, int pageSize, String queryMonth, Context context,
			NdCallbackListener listener) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.queryMonth = queryMonth;
		this.context = context;
		this.listener = listener;
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}

}
