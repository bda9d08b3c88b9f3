/*
 * Offer-wall channel for the Waps SDK. It reports support only when com.waps.AppConnect can be
 * loaded, and startPay shows the offers wall for the given item id.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.Context;

import com.waps.AppConnect;

class WapsPay extends PayChannel {
	
	public WapsPay() {}
	
	@Override
	public boolean isSupported(Context ctx) {
		try {
			Class.forName("com.waps.AppConnect");
		} catch (ClassNotFoundException e) {
			PayLib.logW(PayLib.logTag, "init " + getClass() + " fail...");
			PayLib.logW(PayLib.logTag, "" + e);
			return false;
		}
		return true;
	}
	
	@Override
	public void startPay(Activity act, String orderId, int price, String itemId, String payInfo) {
		PayLib.logD(PayLib.logTag, "WapsPay...." + itemId + " payinfo=" + payInfo);
		AppConnect.getInstance(act).showOffers(act, itemId);
		
	}
	
	@Override
	public void checkPaySuccess(Context ctx) {}

}
