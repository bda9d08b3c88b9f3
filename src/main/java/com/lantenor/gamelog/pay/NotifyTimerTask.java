/*
 * Timer job that retries the grant notifications stored in the tb_notify table. Each run reads all
 * stored rows and calls the notifier's coin or item callback for each one. A row is deleted only
 * when its callback returns true, so a failed grant is tried again on the next tick. When the
 * table is empty, the refresh timer is stopped. The database is opened for each run and closed in
 * finally.
 */
package com.lantenor.gamelog.pay;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

class NotifyTimerTask extends TimerTask {
	final PayLib payLib;

	NotifyTimerTask(PayLib lib) {
		this.payLib = lib;
	}

	public void run() {
		TransactionDb db = null;
		try {
			db = new TransactionDb(payLib.context);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			list = db.queryNotifications();
			PayLib.out("timer start===>size()=" + list.size());
			if (list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map = list.get(i);
					String type = map.get("type");
					boolean notify=false;
					String nonce = map.get("nonce");
					String payWay = map.get("payway");
					String payInfo = map.get("payinfo");
					PayLib.logV("cycling notify", nonce + ":" + payWay + ":" + payInfo);
					// Rows of type "a" are coin grants, and their coin text must parse as an int.
					// Any other type grants the stored item string.
					if (type.equals("a")) {
						String temp = map.get("coin");
						int coin = Integer.valueOf(temp);
						notify = payLib.notifier.coinNotfiy(payLib.context, coin,
								payWay, payInfo);
					} else {
						String item = map.get("item");
						notify = payLib.notifier.itemNotfiy(payLib.context, item,
								payWay, payInfo);
					}
					if (notify) {
						db.deleteNotify(nonce);
					}
				}
			} else {
				payLib.stopRefreshTimer();
				return;
			}
		} catch (Throwable ex) {
			Log.e("ERROR", "error", ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
