/*
 * Fetches one page of payment records for an app from ServerConfig.paymentUrl and delivers them to
 * the listener as an NdPageList of NdPayRecord. queryRecords stores the app id, page number, page
 * size, context and listener, builds the MessageHandler and posts. The handler's callbacks act
 * only for the current requestId. Every outcome delivers a page list carrying the requested page
 * index and size. Only code 0 fills in a total count and records parsed from the reply. Every
 * other outcome (-2, -3 or a nonzero server code) delivers the page list without records or a
 * total.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class PayRecordRequest extends BaseRequest {
	private int appId;

	private int pageNo;

	private int pageSize;

	private ResponseParser response;

	private MessageHandler handler;

	private int requestId;

	private HashMap<Integer, BufferData> responses = new HashMap<Integer, BufferData>();

	private void handleResponse(final int requestId) {
		final BufferData respData = this.responses.get(requestId);
		// The buffer is fetched before cancelRequest, because that call removes this id's entry.
		cancelRequest();
		if (respData.getByteBuffer() == null || respData.getByteBuffer().length == 0) {
			deliverResult(-3, createPageList());
			return;
		}
		response = new ResponseParser(respData.getByteBuffer());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, createPageList());
		} else {
			final int errorCd = response.getResultCode();
			switch (errorCd) {
			case 0:
				Logger.info(tag, "success request data!", context);
				// parseRecords calls deliverResult itself, so this branch does not.
				parseRecords(errorCd);
				break;
			case 2:
				Logger.error(tag, "this error code is " + errorCd, context);
				SessionState.loggedIn = false;
				SessionState.sessionId = null;
				deliverResult(errorCd, createPageList());
				break;
			default:
				Logger.error(tag, "this error code is " + errorCd, context);
				deliverResult(errorCd, createPageList());
				break;
			}
		}
	}

	private void parseRecords(final int errorCd) {
		final NdPageList<NdPayRecord> pageList = createPageList();
		final String totalCountParam = response.getString("TotalCount");
		// A missing TotalCount counts as 0.
		final int totalCount = totalCountParam == null ? 0 : Integer.valueOf(totalCountParam).intValue();
		pageList.setTotalCount(totalCount);
		final String recordsParam = response.getString("Data");
		final ArrayList listData = new ArrayList();
		// A missing or blank Data field leaves the list empty while the total count stays set.
		if (recordsParam != null && !recordsParam.trim().equals("")) {
			// Records are separated by semicolons and fields by commas. For example,
			// "A1,Game,T1,Gem,3,1.5" gives serial A1, app name Game, time T1, product name Gem,
			// count 3, and 1.5 passed to setPay91Bean.
			final String[] records = recordsParam.split(";");
			for (final String record : records) {
				final String[] values = record.split(",");
				if (values != null) {
					final NdPayRecord payRecord = new NdPayRecord();
					payRecord.setSerial(values[0]);
					payRecord.setProductName(values[3]);
					payRecord.setTime(values[2]);
					payRecord.setCount(Integer.parseInt(values[4]));
					payRecord.setPay91Bean(Double.parseDouble(values[5]));
					payRecord.setAppName(values[1]);
					listData.add(payRecord);
				}
			}
		}
		// The list is attached before delivery, so on code 0 the listener always gets a list,
		// possibly empty.
		pageList.setList(listData);
		deliverResult(errorCd, pageList);
	}

	private HashMap<String, String> buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		final ParamMap params = new ParamMap();
		// The three numbers are sent as decimal strings.
		params.add("AppId", String.valueOf(this.appId));
		params.add("PageNo", String.valueOf(this.pageNo));
		params.add("PageSize", String.valueOf(this.pageSize));
		return params;
	}

	/**
	 * Builds a page list with only its pagination set, from the requested page number and size.
	 * The error paths deliver it as it is.
	 */
	private NdPageList<NdPayRecord> createPageList() {
		final NdPageList<NdPayRecord> pageList = new NdPageList<NdPayRecord>();
		final NdPagination page = new NdPagination();
		page.setPageIndex(pageNo);
		page.setPageSize(pageSize);
		pageList.setPagination(page);
		return pageList;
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
				if (paramInt != 0 && requestIndex == requestId) {
					cancelRequest();
					deliverResult(-2, createPageList());
				}
			}
		});
		handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
			@Override
			public void onProcessError(final int requestIndex, final int paramInt, final Exception e) {
				if (requestIndex == requestId && paramInt != 0) {
					cancelRequest();
					deliverResult(-2, createPageList());
				}
			}
		});
	}

	private byte[] buildRequest() {
		// Type 0 and command 105 are fixed for this request; the body comes from buildParams.
		final PacketBuilder builder = new PacketBuilder((byte) 0, (short) 105, context);
		return builder.buildWithParams(buildParams());
	}

	private int sendRequest() {
		final BufferData respData = new BufferData();
		this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.paymentUrl, buildRequest(),
				respData, null, this.handler, context);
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

	public int queryRecords(final int appId, final int pageNo, final int pageSize, final Context context,
			final NdCallbackListener callback) {
		this.appId = appId;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.context = context;
		this.listener = callback;
		// The handler must exist before sendRequest, since it is passed into the post.
		setupHandler();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
