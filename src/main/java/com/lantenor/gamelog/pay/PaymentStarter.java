/*
 * Starts an ad-based payment on the given activity. It shows a loading toast and reads the channel
 * key from the "purchase" preferences: the "cn" entry when detectArea reports CN, otherwise the
 * "other" entry. An empty or "N/A" entry falls back to "waps" or "tapjoy", and the key is then
 * looked up in PayLib.adPayWays. If a channel is found, the code asks the library for pay data,
 * records the item in history with type "ad" and passes the item to the channel's startPay.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

class PaymentStarter implements Runnable {
	final PayLib payLib;
	final String payInfo;
	final Activity activity;

	PaymentStarter(PayLib lib, Activity activity, String payInfo) {
		this.payLib = lib;
		this.activity = activity;
		this.payInfo = payInfo;
	}

	public void run() {
			Toast.makeText(activity, "loading", Toast.LENGTH_LONG).show();
			String payWay = null;
			PayChannel adChnnel = null;
			if ("CN".equalsIgnoreCase(payLib.detectArea())) {
				SharedPreferences spf = activity.getSharedPreferences("purchase", Context.MODE_PRIVATE);
				payWay = spf.getString("cn", "");
				PayLib.out("cntype===>" + payWay);
				if (payWay == null || "".equals(payWay) || "N/A".equalsIgnoreCase(payWay)) {
					payWay = "waps";
					adChnnel = PayLib.adPayWays.get(payWay);
				} else {
					adChnnel = PayLib.adPayWays.get(payWay);
				}
			} else {
				SharedPreferences spf = activity.getSharedPreferences("purchase", Context.MODE_PRIVATE);
				payWay = spf.getString("other", "");
				PayLib.out("othertype===>" + payWay);
				if (payWay == null || "".equals(payWay)
						|| "N/A".equalsIgnoreCase(payWay)) {
					payWay = "tapjoy";
					adChnnel = PayLib.adPayWays.get(payWay);
				} else {
					adChnnel = PayLib.adPayWays.get(payWay);
				}
			}
			if (adChnnel != null) {
				String payData = payLib.requestPayData(null, payWay, 0);
				if (payData != null && !"".equals(payData)) {
					try {
						// Pay data has the form "status,item". For example, "3,gold" gives status
						// 3 and item "gold", while a negative status ends the run without
						// recording anything. Parse errors are swallowed by the outer catch.
						int status = Integer.valueOf(payData.split(",")[0]);
						if (status < 0)
							return;
						String item = payData.split(",")[1];
						if (adChnnel != null) {
							if (item != null) {
								TransactionDb db = null;
								try {
									db = new TransactionDb(payLib.context);
									db.insertHistory(payWay, null, item, "ad",
											payInfo);
								} catch (Throwable ex) {
									Log.w("Exception", ex);
								} finally {
									if (db != null) {
										db.close();
									}
								}
								adChnnel.startPay(activity, null, 0, item,
										payInfo);
							}
						}
					} catch (Exception e) {

					}
				}
			}
	}
}
