/*
 * Delayed completion of a successful UMP send. It closes the progress dialog and grants the item
 * through notifyItemResult only when the server response has a positive status. It then finishes
 * the activity with result 1 on a grant, or 0 otherwise, using the result intent built by
 * handleResult.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

final class UmpResultTask implements Runnable {
	final ProgressDialog progressDialog;
	final Activity activity;
	final String nonce;
	final Intent request;
	final Intent result;
	final PayResponseData order;

	UmpResultTask(ProgressDialog progressDialog, Activity activity,
			String nonce, Intent request, Intent result, PayResponseData order) {
		this.progressDialog = progressDialog;
		this.activity = activity;
		this.nonce = nonce;
		this.request = request;
		this.result = result;
		this.order = order;
	}

	@Override
	public void run() {
		this.progressDialog.cancel();
		// granted only once the server has seen the payment; a pending one stays with TxService
		if (order != null && order.getStatus() > 0) {
			PayLib.getInstance(activity).notifyItemResult(nonce, "ump",
					request.getStringExtra("itemid"), UmpChannel.payInfo);
			UmpChannel.resultCode = 1;
		} else {
			UmpChannel.resultCode = 0;
		}
		PayLib.logD(PayLib.logTag, "umpIntent() resultCode=" + UmpChannel.resultCode
				+ " intent=" + result);
		activity.setResult(UmpChannel.resultCode, result);
		activity.finish();
	}
}
