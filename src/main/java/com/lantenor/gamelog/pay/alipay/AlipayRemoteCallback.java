/*
 * Remote callback that AlipayClient registers with the Alipay service. When the service asks to
 * start an activity, it builds a MAIN intent for the given package and class, adds the caller's
 * pid to the extras and starts it from the client's current activity.
 */
package com.lantenor.gamelog.pay.alipay;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.app.IRemoteServiceCallback;

// RemoteService的回调函数
class AlipayRemoteCallback extends IRemoteServiceCallback.Stub {
	final AlipayClient helper;

	AlipayRemoteCallback(AlipayClient helper) {
		super();
		this.helper = helper;
	}

	// 支付宝服务进入前台时，call back activity 为支付所在Task的activity
	public void startActivity(String packageName, String className, int iCallingPid, Bundle bundle) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);

		if (bundle == null) {
			bundle = new Bundle();
		}

		try {
			bundle.putInt("CallingPid", iCallingPid);
			intent.putExtras(bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		intent.setClassName(packageName, className);
		helper.activity.startActivity(intent);
	}
}
