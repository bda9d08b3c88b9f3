/*
 * Worker run on its own thread by AlipayClient.pay. It waits for the service connection, registers
 * the remote callback and calls Pay with the order info. It then resets paying, unregisters,
 * unbinds and sends the returned string to the handler under the caller's what code. On any
 * exception it performs the same cleanup and sends the exception text instead.
 */
package com.lantenor.gamelog.pay.alipay;

import android.os.Handler;
import android.os.Message;

class AlipayPayTask implements Runnable {
	final AlipayClient helper;
	final String orderInfo;
	final int what;
	final Handler handler;

	AlipayPayTask(AlipayClient helper, String orderInfo, int what, Handler handler) {
		super();
		this.helper = helper;
		this.orderInfo = orderInfo;
		this.what = what;
		this.handler = handler;
	}

	public void run() {
		try {
			// 等待绑定服务结束
			synchronized (helper.lock) {
				// The service is checked under the lock so that a connection which arrived before
				// this thread started is not waited for again.
				if (helper.service == null) {
					helper.lock.wait();
				}
			}
			// 请求信息传递，和接收Callback
			helper.service.registerCallback(helper.callback);
			// 调用支付RemoteService
			String strRet = helper.service.Pay(orderInfo);
			PayUtils.logDebug(AlipayClient.TAG, "After Pay: " + strRet);
			// 重置支付状态
			helper.paying = false;
			// 解除RemoteService绑定
			helper.service.unregisterCallback(helper.callback);
			helper.activity.unbindService(helper.connection);
			// 向主线程发送消息，返回支付结果
			Message msg = new Message();
			msg.what = what;
			msg.obj = strRet;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			// 重置支付状态
			helper.paying = false;
			// 解除RemoteService绑定
			try {
				helper.service.unregisterCallback(helper.callback);
			} catch (Exception ignored) {
			}
			// Unbinding has its own try block, so a failed unregister does not stop it.
			try {
				helper.activity.unbindService(helper.connection);
			} catch (Exception ignored) {
			}
			// 向主线程发送消息，返回支付错误信息
			Message msg = new Message();
			msg.what = what;
			msg.obj = e.toString();
			handler.sendMessage(msg);
		}
	}
}
