/*
 * Runs one Alipay payment at a time through the IAlixPay service. pay binds the service if no
 * connection exists yet and hands the work to an AlipayPayTask thread. That thread waits on lock
 * until AlipayServiceConnection sets service, then pays and reports back through the handler.
 */
package com.lantenor.gamelog.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

public class AlipayClient {
	static String TAG = "MobileSecurePayer";
	Integer lock = Integer.valueOf(0);
	IAlixPay service = null;
	boolean paying = false;
	Activity activity = null;

	ServiceConnection connection = new AlipayServiceConnection(this);
	IRemoteServiceCallback callback = new AlipayRemoteCallback(this);

	public boolean pay(final String orderInfo, final Handler handler, final int what, final Activity activity) {
		// Returns false while an earlier payment is still running; AlipayPayTask clears paying
		// when it ends, on success or failure.
		if (paying) {
			return false;
		}

		paying = true;
		this.activity = activity;

		if (service == null) {
			this.activity.bindService(new Intent(IAlixPay.class.getName()),
					connection, Context.BIND_AUTO_CREATE);
		}

		new Thread(new AlipayPayTask(this, orderInfo, what, handler)).start();

		return true;
	}
}
