/*
 * Background service that reprocesses stored payment records. Each onStart starts a
 * TxProcessThread with an interval table unless a worker is still alive. copyRecord merges records
 * into a target slot, adding each transaction id to a comma-separated list. processRecords strips
 * the trailing comma, runs processPayment and sends coin results. processRecord does the same for
 * a single record and sends item results.
 */
package com.lantenor.gamelog.pay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TxService extends Service {
	private Thread workerThread;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		PayLib.logV(PayLib.logTag, "TxService onDestroy");
		super.onDestroy();
	}
	
	/**
	 * The slot's id list grows by one id and a comma per call, so merging "a" and then "b" gives
	 * "a,b,". All other fields are overwritten by the latest source.
	 */
	final void copyRecord(TxData source, TxData[] target, String[] trxIds, int targetIndex)
	{
		PayLib.out(source.trxId);
		target[targetIndex] = new TxData();
		target[targetIndex].id = source.id;
		target[targetIndex].payWay = source.payWay;
		target[targetIndex].responseData = source.responseData;
		trxIds[targetIndex] += source.trxId + ",";
		target[targetIndex].trxId = trxIds[targetIndex];
		target[targetIndex].type = source.type;
		target[targetIndex].payInfo = source.payInfo;	
	}
	
	protected void processRecord(PayLib lib, TxData data)
	{
		PayResponseData rsp = lib.processPayment(data.id, data.payWay, data.responseData, data.trxId, data.type,data.payInfo);
		// Only a positive status triggers the item notification.
		if (rsp != null && rsp.getStatus() > 0){
			String payway = rsp.getPayWay();
			lib.notifyItemResult(data.trxId, payway, rsp.getItemId(), data.payInfo);
		}
	}
	
	protected void processRecords(PayLib lib, TxData[] sortDatas)
	{
		for (int i = 0; i < sortDatas.length; i++) {
			TxData data = sortDatas[i];
			if (data == null)
				continue;
			PayLib.logV("sortDatas[i].trxId", sortDatas[i].trxId+sortDatas[i].type + " payinfo="+data.payInfo);
			String tempTrxId = sortDatas[i].trxId;
			// Drops the trailing comma left by copyRecord, so "a,b," becomes "a,b" before
			// processPayment sees it.
			sortDatas[i].trxId = tempTrxId.substring(0, tempTrxId.length() - 1);
			PayResponseData rsp = lib.processPayment(data.id, data.payWay, data.responseData, data.trxId, data.type,data.payInfo);
			if (rsp != null && rsp.getStatus() > 0) {
			    String payway = rsp.getPayWay();
			    lib.notifyCoinResult(data.trxId, rsp.getCoin(), payway, data.payInfo);
			}
		}
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The table starts with 10, then has ten entries of 60, and all later entries are 1200; it
		// is passed to the worker thread.
		long[] inv_tm = {10L, 60L, 60L, 60L, 60L, 60L, 60L, 60L, 60L, 60L, 60L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L,
				1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L,
				1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L,
				1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L,
				1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L, 1200L,
				1200L, 1200L, 1200L, 1200L, 1200L, 1200L};
		// At most one live worker is kept; a repeated start while it runs reuses it.
		if (workerThread == null || !workerThread.isAlive()) {
			workerThread = new TxProcessThread(this, inv_tm);
			workerThread.start();
		}
	}
}
