/*
 * Base type for payment channels: subclasses provide starting a payment, checking success and
 * reporting support, while checkPermissions and isEnabled supply shared defaults.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class PayChannel {
	// 支付方式需要请求的权限
	private List permissions = new ArrayList();

	// 执行支付
	public abstract void startPay(Activity activity, String chargepoint,
			int payPriInt, String payURL, String payKey);

	// 检测支付是否成功
	public abstract void checkPaySuccess(Context context);

	// 是否支持该支付方式
	public abstract boolean isSupported(Context context);

	// 检查所需权限是否都已授予
	public boolean checkPermissions(Context context) {
		// A null or empty list counts as every permission granted.
		if (permissions == null || permissions.size() == 0)
			return true;

		Iterator iterator = this.permissions.iterator();
		while (iterator.hasNext()) {
			String permission = (String) iterator.next();
			// Stops at the first permission that is not granted, logs it and returns false; each
			// entry is cast to String.
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				PayLib.logW(PayLib.logTag, "permission:" + permission + " is " +
					"PERMISSION_DENIED");
				return false;
			}
		}
		return true;
	}

	// 是否当前可用
	public boolean isEnabled(Context context) {
		return true;
	}
}
