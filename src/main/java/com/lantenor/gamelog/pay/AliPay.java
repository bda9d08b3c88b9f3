/*
 * Alipay payment channel. startPay splits the item string into a nonce and pay info and launches
 * AliActivity for a result. handleAliResult then reads the returned intent's result code and shows
 * a spinner. It either finishes the calling activity at once or, on code 1, verifies the payment
 * through PayLib and finishes after a five-second delay. The static resultCode and payInfo fields
 * carry state from startPay into this handler and into AliResultRunnable, so startPay must run
 * before a result is handled.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lantenor.gamelog.net.HttpUtil;

public class AliPay extends PayChannel {
	
	@Override
	public boolean isSupported(Context ctx) {
		return true;
	}
	
	/**
	 * Code last handed to setResult; it is written here and by AliResultRunnable.
	 */
	static int resultCode;
	static String payInfo;
	
	public static void handleAliResult(Activity cnActivity, Intent intent) {
		// process the payment result
		ProgressDialog dialog = new ProgressDialog(cnActivity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 标题
		dialog.setTitle(PayLib.findString("pay_PAYMENT_WAIT", cnActivity));
		// 设置ProgressDialog 提示信息
		dialog.setMessage(PayLib.findString("pay_dealing_now", cnActivity));
		if (dialog != null) {
			PayLib.out("posting...");
			dialog.show();
		}
		
		String resultCodeStr = intent.getStringExtra("RESULT_CODE");
		PayLib.logV("ali", resultCodeStr);
		String bokuTrxId = intent.getStringExtra("TRANSACTION_ID");
		String bokuResultMessage = intent.getStringExtra("TRANSACTION_MSG");
		
		// The default -9 is what the caller gets when the result code is missing or not numeric.
		resultCode = -9;
		Intent mIntent = new Intent();
		mIntent.putExtra("resultMsg", bokuResultMessage);
		mIntent.putExtra("PAY_WAY", "alipay");
		
		// Only an optionally signed integer reaches the switch; anything else finishes with -9 at
		// once. A numeric code outside -2..1 leaves the dialog showing and the activity open.
		if (resultCodeStr != null && resultCodeStr.matches("-?\\d+")) {
			PayLib.logV("ali", resultCodeStr);
			switch (new Integer(resultCodeStr)) {
			case -2:
				dialog.cancel();
				resultCode = -9;
				cnActivity.setResult(resultCode, mIntent);
				cnActivity.finish();
				break;
			case -1:
				dialog.cancel();
				
				PayLib.logV("ali", resultCodeStr);
				
				resultCode = -1;
				cnActivity.setResult(resultCode, mIntent);
				cnActivity.finish();
				break;
			case 0:
				dialog.cancel();
				resultCode = 0;
				cnActivity.setResult(resultCode, mIntent);
				cnActivity.finish();
				break;
			case 1: {
				// success, call backend to verify
				PayResponseData order = PayLib.getInstance(cnActivity).processPayment(null, "alipay", bokuResultMessage, bokuTrxId, "noad", AliPay.payInfo);
				// The verified order is applied after 5000 ms by AliResultRunnable, which cancels
				// the dialog and finishes the activity.
				Handler handler = new Handler();
				handler.postDelayed(new AliResultRunnable(dialog, order, cnActivity, bokuTrxId, intent, mIntent), 5000);
			}
			break;
			default:
				break;
			}
		} else {
			dialog.cancel();
			cnActivity.setResult(resultCode, mIntent);
			cnActivity.finish();
		}
		
		
	}
	
	@Override
	public void startPay(Activity act, String orderId, int price, String itemId, String payInfo) {
		AliPay.payInfo = payInfo;
		PayLib.logD("alipay-->", itemId);
		
		try {
			// itemId must hold at least "nonce,payinfo". A missing second part throws and lands in
			// the catch, which finishes with -8.
			String[] itemIds = itemId.split(",");
			String nonceStr = itemIds[0];
			String payinfoStr = itemIds[1];
			
			Intent mIntent = new Intent(act, AliActivity.class);
			mIntent.putExtra("nonce", HttpUtil.urlDecode(nonceStr));
			mIntent.putExtra("title", PayLib.findString("pay_alipay_title", act));
			mIntent.putExtra("content", PayLib.findString("pay_alipay_content", act));
			mIntent.putExtra("payinfo", payinfoStr);
			mIntent.putExtra("itemid", orderId);
			
			PayLib.logD(PayLib.logTag, nonceStr);
			act.startActivityForResult(mIntent, PayLib.requestCodeThree);
			
		} catch (Exception e) {
			PayLib.logW(PayLib.logTag, e.toString());
			act.setResult(-8);
			act.finish();
		}
	}
	
	@Override
	public void checkPaySuccess(Context ctx) {}
	
}
