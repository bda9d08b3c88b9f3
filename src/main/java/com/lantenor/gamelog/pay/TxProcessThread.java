/*
 * Background passes over the history table, one for each entry in delays. Each pass first
 * refreshes the library's pay ways. It then routes "ad" records to service.copyRecord, using slot
 * 0 for waps, 1 for juzi and 2 for any other pay way, and sends every other record to
 * processRecord. Last, it calls processRecords on the collected ad slots. If no PayLib instance
 * exists, the service is stopped and the thread ends.
 */
package com.lantenor.gamelog.pay;

import java.util.Iterator;
import java.util.List;

class TxProcessThread extends Thread {
	final long[] delays;
	final TxService service;

	TxProcessThread(TxService service, long[] delays) {
		this.service = service;
		this.delays = delays;
	}

	public void run() {
		for (long delay : delays) {
			TransactionDb db = null;
			PayLib.logD(PayLib.logTag, "TxService start get info" + delay);
			try {
				// Delays are in seconds; for example, {5, 30} sleeps 5 s before the first pass and
				// 30 s before the second.
				sleep(delay * 1000);
				PayLib lib = PayLib.peekInstance();
				if (lib != null) {
					lib.refreshPayWays();
					db = new TransactionDb(this.service);
					List txes = db.queryHistory();
					if (txes == null || txes.size() == 0)
						continue;
					TxData[] adItems = new TxData[10];
					String[] webAdPayKey = { "", "", "", "", "" };
					Iterator iter = txes.iterator();
					while (iter.hasNext()) {
						TxData tx = (TxData) iter.next();
						if (tx.type.equals("ad")) {
							if (tx.payWay.equals("waps")) {
								service.copyRecord(tx, adItems, webAdPayKey, 0);
							} else if (tx.payWay.equals("juzi")) {
								service.copyRecord(tx, adItems, webAdPayKey, 1);
							} else {
								service.copyRecord(tx, adItems, webAdPayKey, 2);
							}
							continue;
						}
						this.service.processRecord(lib, tx);
					}
					this.service.processRecords(lib, adItems);
				} else {
					this.service.stopSelf();
					return;
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
					PayLib.logD(PayLib.logTag, "=========>close");
				}
			}
		}
	}
}
