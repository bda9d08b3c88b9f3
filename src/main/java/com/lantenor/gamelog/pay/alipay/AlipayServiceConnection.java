/*
 * Service connection for AlipayClient. On connect it stores the IAlixPay proxy and notifies under
 * the client's lock, waking a waiting AlipayPayTask. On disconnect it clears service, so the next
 * pay binds again.
 */
package com.lantenor.gamelog.pay.alipay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

class AlipayServiceConnection implements ServiceConnection {
	final AlipayClient helper;

	AlipayServiceConnection(AlipayClient helper) {
		this.helper = helper;
	}

	// 当服务绑定成功时获得IAlixPay对象
	public void onServiceConnected(ComponentName className, IBinder iservice) {
		synchronized (helper.lock) {
			helper.service = IAlixPay.Stub.asInterface(iservice);
			helper.lock.notify();
		}
	}

	// 当服务与Activity产生异常连接时
	public void onServiceDisconnected(ComponentName className) {
		helper.service = null;
	}
}
