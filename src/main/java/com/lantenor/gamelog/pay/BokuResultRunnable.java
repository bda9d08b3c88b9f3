/*
 * Deferred step of BokuPay.handleBokuResult, run after five seconds. It cancels the spinner and
 * sets BokuPay.resultCode: 0 for a null or status-0 order, -1 for a negative status, or 1 for a
 * positive one after notifying PayLib of the item. It then finishes the activity with that code.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

final class BokuResultRunnable implements Runnable {
	
	final ProgressDialog progressDialog;
	final PayResponseData order;
	final PayLib payLib;
	final Activity activity;
	final Intent resultIntent;
	
	BokuResultRunnable(ProgressDialog progressDialog, PayResponseData order, PayLib payL, Activity activity, Intent resultIntent) {
		this.progressDialog = progressDialog;
		this.order = order;
		this.payLib = payL;
		this.activity = activity;
		this.resultIntent = resultIntent;
	}
	
	@Override
	public void run() {
		progressDialog.cancel();
		if (order == null || order.getStatus() == 0) {
			BokuPay.resultCode = 0;
			
		} else {
			if (order.getStatus() < 0) {
				BokuPay.resultCode = -1;
			} else {
				// add the product to database
				payLib.notifyItemResult(BokuPay.bokuProductId, "boku", order.getItemId(), BokuPay.payInfo);
				BokuPay.resultCode = 1;
			}
		}
		activity.setResult(BokuPay.resultCode, resultIntent);
		activity.finish();
	}
}
