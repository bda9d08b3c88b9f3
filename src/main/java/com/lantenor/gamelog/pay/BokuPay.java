/*
 * Boku payment channel. startPay splits the item string into a product id and a row reference,
 * builds the Boku SDK intent with merchant credentials and an encoded package/product param, and
 * starts it for a result. handleBokuResult reads the Boku result extras. It finishes at once on a
 * missing, non-numeric or unrecognised code; on code 0 or 85 it verifies through PayLib and lets
 * BokuResultRunnable finish after five seconds. The static resultCode, bokuProductId and payInfo
 * fields are shared between these steps and the runnable, so startPay sets them before a result
 * arrives.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.boku.mobile.api.IntentProvider;
import com.lantenor.gamelog.net.ParamEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class BokuPay extends PayChannel {
	static int resultCode;
	/**
	 * Product id from the last startPay; BokuResultRunnable also passes it to notifyItemResult.
	 */
	static String bokuProductId;
	static String payInfo;
	
	private String merchantId;
	private String apiKey;
	private String serviceId;
	
	public BokuPay(String mid, String key, String sid) {
		this.merchantId = mid;
		this.apiKey = key;
		this.serviceId = sid;
		
	}
	
	@Override
	public boolean isSupported(Context ctx) {
		// Returns true whether or not PayLib.debug is set.
		boolean ret = false;
		if (PayLib.debug)
			ret = true;
		else
			ret = true;
		return ret;
	}
	
	protected static void handleBokuResult(Activity cnActivity, Intent intent) {
		// process the payment result
		ProgressDialog dialog = new ProgressDialog(cnActivity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 标题
		dialog.setTitle("Please wait...");
		// 设置ProgressDialog 提示信息
		dialog.setMessage("requiring the server...");
		if (dialog != null) {
			PayLib.out("posting...");
			dialog.show();
		}
		
		String bokuResultCode = intent.getStringExtra("com.boku.mobile.android.result-code");
		String bokuResultMessage = intent.getStringExtra("com.boku.mobile.android.result-message");
		String bokuTrxId = intent.getStringExtra("com.boku.mobile.android.transaction-id");
		resultCode = -9;
		Intent mIntent = new Intent();
		mIntent.putExtra("PAY_WAY", "boku");
		// The message carries the raw code, so code 0 gives "<message>(boku_0)".
		mIntent.putExtra("resultMsg", bokuResultMessage + "(boku_" + bokuResultCode + ")");
		
		// Only unsigned digits pass, so a negative, missing or non-numeric code finishes with -9.
		if (bokuResultCode == null || !bokuResultCode.matches("\\d+")) {
			dialog.cancel();
			cnActivity.setResult(resultCode, mIntent);
			cnActivity.finish();
			return;
		}
		
		PayLib payLib = PayLib.getInstance(cnActivity);
		switch (new Integer(bokuResultCode)) {
		// Code 85 falls through to the path for 0, so both are verified with the backend.
		case (85):
			
		case (0): {
			// success, call backend to verify
			PayLib.logD(PayLib.logTag, "bokuResultCode=" + bokuResultCode + " bokuResultMessage=" + bokuResultMessage + " bokuTrxId=" + bokuTrxId);
			
			PayResponseData order = payLib.processPayment(null, "boku", bokuTrxId, bokuProductId, "noad", payInfo);
			if (order != null)
				PayLib.logD("=====>", order.getStatus() + " " + order.getItemId());
			Handler handler = new Handler();
			// The order is applied after 5000 ms, and the dialog stays up until then.
			handler.postDelayed(new BokuResultRunnable(dialog, order, payLib, cnActivity, mIntent), 5000);
			
		}
		break;
		// Any other numeric code is treated as a failure and returns -1.
		default:
			dialog.cancel();
			resultCode = -1;
			cnActivity.setResult(resultCode, mIntent);
			cnActivity.finish();
			break;
		}
		
		
	}
	
	@Override
	public void startPay(Activity activity, String orderId, int price, String itemId, String payInfo) {
		BokuPay.payInfo = payInfo;
		String[] items = itemId.split(",");
		bokuProductId = items[0];
		// Without a second comma-separated part there is no row reference. For example, "p1" gives
		// one item, so the activity finishes with -3 before Boku is launched.
		String rowRef = items.length > 1 ? items[1] : null;
		
		PayLib.logV(PayLib.logTag, "start pay by boku..." + itemId);
		
		if (rowRef == null) {
			// register fail
			activity.setResult(-3);
			activity.finish();
			return;
		}
		
		Intent intent = IntentProvider.newIntent(activity);
		intent.putExtra("com.boku.mobile.android.merchant-id", merchantId);
		intent.putExtra("com.boku.mobile.android.api-key", apiKey);
		intent.putExtra("com.boku.mobile.android.service-id", serviceId);
		// Debug builds turn on SDK logs and pass a test phone number.
		if (PayLib.debug) {
			intent.putExtra("com.boku.mobile.android.debug-logs", true);
			intent.putExtra("com.boku.mobile.android.test-msisdn", "US00");
		}
		intent.putExtra("com.boku.mobile.android.row-ref", rowRef);
		try {
			
			// Each part is URL-encoded before joining, so a comma inside either value is escaped
			// and cannot be confused with the separator. The UTF-8 bytes then go to ParamEncoder.
			String param = (URLEncoder.encode(activity.getPackageName()) + "," + URLEncoder.encode(bokuProductId));
			intent.putExtra("com.boku.mobile.android.param", ParamEncoder.encode(param.getBytes("UTF-8")));
			
		} catch (UnsupportedEncodingException e) {
			PayLib.logW(PayLib.logTag, e.toString());
			// register fail
			activity.setResult(-3);
			activity.finish();
			return;
		}
		
		activity.startActivityForResult(intent, PayLib.requestCodeOne);
	}
	
	@Override
	public void checkPaySuccess(Context ctx) {}
}
