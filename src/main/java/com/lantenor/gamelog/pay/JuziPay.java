/*
 * Offer-wall channel backed by the Juzi SDK. isSupported checks that the SDK class can be loaded.
 * startPay looks up a channel name from a string resource keyed by the app's cp id, sets it on
 * AppConnect together with the app id, and shows the offers wall.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.Context;

import com.juzi.main.AppConnect;
import com.lantenor.gamelog.net.HttpUtil;

public class JuziPay extends PayChannel {
	@Override
	public boolean isSupported(Context ctx) {
		try {
			Class.forName("com.juzi.main.AppConnect");
		} catch (ClassNotFoundException e) {
			PayLib.logW(PayLib.logTag, "init " + getClass() + " fail...");
			PayLib.logW(PayLib.logTag, "" + e);
			return false;
		}
		return true;
	}
	
	@Override
	public void startPay(Activity activity, String orderId, int price, String itemId, String payInfo) {
		PayLib.logD(PayLib.logTag, "JuziPay...." + itemId + " payinfo=" + payInfo);
		// The resource name is "channel_" followed by the cp id read from the application info.
		String cpid_channel_id="channel_"+HttpUtil.getCpId(activity.getApplicationInfo());
		String channel = PayLib.findString(cpid_channel_id, activity);
		PayLib.out("cpid_channel "+channel);
		AppConnect appConnect=AppConnect.getInstance(activity, itemId);
		// set the app id and the channel
		AppConnect.setAppid("YOUR_JUZI_APP_ID", channel);
		PayLib.logD(activity.getApplicationContext().toString(), activity.getApplicationContext().getPackageName());
		appConnect.showOffers(activity);//弹出墙
	}
	
	@Override
	public void checkPaySuccess(Context ctx) {}
}
