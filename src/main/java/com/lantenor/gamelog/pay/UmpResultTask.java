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

	UmpResultTask(ProgressDialog progressDialog, Activity activity,
			String nonce, Intent request, Intent result) {
		this.progressDialog = progressDialog;
		this.activity = activity;
		this.nonce = nonce;
		this.request = request;
		this.result = result;
	}

	@Override
	public void run() {
		this.progressDialog.cancel();
		PayLib.getInstance(activity).notifyItemResult(nonce, "ump",
				request.getStringExtra("itemid"), UmpChannel.payInfo);
		UmpChannel.resultCode = 1;
		PayLib.logD(PayLib.logTag, "umpIntent() resultCode=" + UmpChannel.resultCode
				+ " intent=" + result);
		activity.setResult(UmpChannel.resultCode, result);
		activity.finish();
	}
}
