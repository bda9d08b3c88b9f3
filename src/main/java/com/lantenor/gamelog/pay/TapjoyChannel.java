/*
 * Pay channel backed by Tapjoy classes. isSupported calls com.tapjoy.e_2.a with the stored key and
 * secret and returns false if that throws. startPay hands the pay data to e_2 and does not check
 * for payment success.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.Context;

class TapjoyChannel extends PayChannel {

	private String sdkKey=null;
	private String sdkSecret=null;
	public TapjoyChannel(String sdkKey, String sdkSecret) {
		this.sdkKey=sdkKey;
		this.sdkSecret=sdkSecret;
	}

	@Override
	public void startPay(Activity activity,String payWay, int choice, String payData, String payInfo) {
		PayLib.logD(PayLib.logTag, "openTapjoy...."+ payData+" payinfo="+payInfo);
		com.tapjoy.e_2.a().a(payData);
		com.tapjoy.e_2.a().b();
	}

	@Override
	public void checkPaySuccess(Context context) {
		//do nothing
	}

	@Override
	public boolean isSupported(Context context) {
		try {
			com.tapjoy.e_2.a(context, sdkKey, sdkSecret);
			return true;
		} catch (Exception exc) {
			PayLib.logW(PayLib.logTag, exc.toString());
			return false;
		}
	}
}
