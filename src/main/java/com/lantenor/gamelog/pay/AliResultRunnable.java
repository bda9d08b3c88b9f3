/*
 * Deferred step of AliPay.handleAliResult that cancels the spinner, maps the verified order to a
 * result code and finishes the activity. A null order or status 0 gives 0 and a negative status
 * gives -1. A positive status records the item through notifyItemResult and gives 1. The code is
 * also stored in AliPay.resultCode.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

final class AliResultRunnable implements Runnable {
	
	final ProgressDialog progressDialog;
	final PayResponseData order;
	final Activity activity;
	final String transactionId;
	final Intent sourceIntent;
	final Intent resultIntent;
	
	AliResultRunnable(ProgressDialog progressDialog, PayResponseData order, Activity activity, String transactionId, Intent sourceIntent,
			Intent resultIntent) {
		this.progressDialog = progressDialog;
		this.order = order;
		this.activity = activity;
		this.transactionId = transactionId;
		this.sourceIntent = sourceIntent;
		this.resultIntent = resultIntent;
	}
	
	@Override
	public void run() {
		progressDialog.cancel();
		if (order == null || order.getStatus() == 0) {
			AliPay.resultCode = 0;
		} else {
			if (order.getStatus() < 0) {
				AliPay.resultCode = -1;
			} else {
				// add the product to database
				PayLib.getInstance(activity).notifyItemResult(transactionId, "alipay", sourceIntent.getStringExtra("itemid"), AliPay.payInfo);
				AliPay.resultCode = 1;
			}
			
		}
		PayLib.logD(PayLib.logTag, "aliIntent() resultCode=" + AliPay.resultCode + " intent=" + resultIntent);
		activity.setResult(AliPay.resultCode, resultIntent);
		activity.finish();
	}
}
