/*
 * Sends each entry of the activity's SMS list in order through checkPayment, sleeping delayMillis
 * after each attempt. It stops at the first failure, so sentCount is the number of leading
 * successes. It then posts SmsSendFinisher to the activity's handler.
 */
package com.lantenor.gamelog.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import java.util.List;

class SmsSendTask implements Runnable {
	final UMPActivity activity;
	final Context context;
	boolean lastSuccess;
	final int delayMillis;
	int sentCount;

	final Dialog progressDialog;

	SmsSendTask(UMPActivity activity, Context context, int delayMillis,
			Dialog progressDialog) {
		this.activity = activity;
		this.context = context;

		this.delayMillis = delayMillis;

		this.progressDialog = progressDialog;

		lastSuccess = false;
		sentCount = 0;
	}

	@Override
	public void run() {
		// Looper.prepare throws if the current thread already has a Looper, so this task must run
		// on a thread that has none.
		Looper.prepare();
		for (String[] sms : (List<String[]>) activity.smsList) {
			PayLib.logD(PayLib.logTag, sms[0] + "=>" + sms[1]);
			lastSuccess = activity.checkPayment(context, sms[0], sms[1]);
			try {
				Thread.sleep(delayMillis);
			} catch (Exception localException) {
				// do nothing
			}
			if (!lastSuccess) {
				break;
			}
			sentCount++;
		}
		activity.handler.postDelayed(new SmsSendFinisher(this), 100);
	}
}
