/*
 * Initialises the shared PayLib instance. It resets it, sets orientation and version, reads
 * optional settings from a string-array resource named after the app's CP id, detects the area,
 * builds the pay ways and may add the 91 channel. It then registers the notifier and products and
 * starts a ServerConnectThread, so the database upgrade and server sync run off the calling
 * thread.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.util.Log;

import com.lantenor.gamelog.net.HttpUtil;

import java.util.List;

final class PayInitTask implements Runnable {
	final Activity activity;

	// init parameters
	final int orientation;
	final String appName;
	final String appId;

	final String serverUrl;
	final int payMode;
	final String marketChannel;
	final PayNotifier notifier;
	final List products;

	PayInitTask(Activity activity, int orientation,
			String appId, String appName, String serverUrl,
			int payMode, String marketChannel, PayNotifier notifier,
			List products) {
		this.activity = activity;
		this.orientation = orientation;
		this.appId = appId;
		this.appName = appName;
		this.serverUrl = serverUrl;
		this.payMode = payMode;
		this.marketChannel = marketChannel;
		this.notifier = notifier;
		this.products = products;
	}

	@Override
	public void run() {
		PayLib.logD(PayLib.logTag, "debug open...");
		PayLib.useTestServers();
		PayLib instance = PayLib.getInstance(activity);
		instance.reset();
		instance.setOrientation(orientation).setAppVersion(appId);
		boolean isShowAdPay = true;
		boolean isShowOrgPay = true;
		String marketCode = null;
		String cpId = "cpid_" + HttpUtil.getCpId(activity.getApplicationInfo());
		PayLib.out(cpId);
		String[] arrays = null;
		try {
			// The array is looked up by a name made of "cpid_" plus the value from
			// HttpUtil.getCpId. If the lookup throws, arrays stays null and the defaults above
			// apply.
			arrays = activity.getResources().getStringArray(PayLib.getResId(activity, cpId, "array"));
		} catch (Exception e) {

		}
		// 从资源中读取CPID配置
		if (arrays != null) {
			// Entries are prefix-coded: an isShowAdPay or isShowOrgPay entry turns its flag on
			// only when it ends with "true", "marketPay.X" sets the market code to X, and "area.X"
			// sets PayLib.area to X. Unknown entries are ignored, and a later entry overrides an
			// earlier one.
			for (String array : arrays) {
				if (array.startsWith("isShowAdPay")) {
					isShowAdPay = array.endsWith("true");
				} else if (array.startsWith("isShowOrgPay")) {
					isShowOrgPay = array.endsWith("true");
				} else if (array.startsWith("marketPay.")) {
					marketCode = array.replace("marketPay.", "");
				} else if (array.startsWith("area.")) {
					PayLib.area = array.replace("area.", "");
				}
			}
		}

		// 先获取当前区域
		instance.detectArea();

		instance.initPayWays(instance, appName, serverUrl, isShowOrgPay, isShowAdPay);

		instance.addNd91PayIfMatched(instance, marketCode, payMode, marketChannel);
		instance.setNotifier(notifier);
		PayLib.putProduct(products);
		try {
			new ServerConnectThread(this, instance).start();
		} catch (Exception e) {
			Log.w(PayLib.logTag, "error while connecting to server...");
		}
		Log.i(PayLib.logTag, "init ok");
	}
}
