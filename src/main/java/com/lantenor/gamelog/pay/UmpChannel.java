/*
 * SMS payment channel. startPay decodes the server's pay data into a title, content, send interval
 * and port:text messages, then launches UMPActivity with them for a result. handleResult reads
 * that result, reports a success to the server and finishes the calling activity with a result
 * code. The static payInfo and resultCode fields carry state between startPay, handleResult and
 * UmpResultTask, so overlapping payments overwrite each other's values.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lantenor.gamelog.net.HttpUtil;

import java.net.URLDecoder;

class UmpChannel extends PayChannel {

	/**
	 * The code passed to setResult is -9 for a malformed code, 0 for failure, -1 for user cancel,
	 * and 1 when UmpResultTask grants the item.
	 */
	static int resultCode;
	static String payInfo = null;
	
	@Override
	public void startPay(Activity activity,String payWay, int choice, String payData, String payInfo) {
		PayLib.logD(PayLib.logTag, payData);
		UmpChannel.payInfo=payInfo;
		// payData arrives as "nonce,encoded". The second part is decoded with DataDecoder, and if
		// decoding fails the activity finishes with result -8.
		String[] inputData = payData.split(",");
		String nonce = inputData[0];
		try {
			payData = new String(com.lantenor.gamelog.net.DataDecoder.decode(inputData[1]));
		} catch (Exception e) {
			PayLib.logD(PayLib.logTag, e + "");
			activity.setResult(-8);
			activity.finish();
			return;
		}
		// parse data => line 0 frequency:title:content
		// each following line smsport:smstext
		try {
			String[] entries = payData.split("\n");
			String[] content_title = entries[0].split(":");
			int frequency = Integer.valueOf(content_title[0]);
			String fetchSms = "";
			if (entries.length > 1) {// "sms1port:sms1text\n";
				for (int i = 1; i < entries.length; i++) {
					// Each line after the first is split on ':' into port and text, and each part
					// is URL-decoded; for example, "a%2Bb:Hi%20x" becomes "a+b:Hi x". Anything
					// after a second ':' is dropped.
					String temp = entries[i].split(":")[0];
					temp = URLDecoder.decode(temp);
					String text = entries[i].split(":")[1];
					text = URLDecoder.decode(text);
					fetchSms = fetchSms + temp + ":" + text + "\n";
				}
			}
			Intent intent = new Intent(activity, UMPActivity.class);

			intent.putExtra("title",
					HttpUtil.urlDecode(content_title[1]));
			intent.putExtra("content",
					HttpUtil.urlDecode(content_title[2]));
			intent.putExtra("nonce", HttpUtil.urlDecode(nonce));
			intent.putExtra("timespan", frequency);
			// The pay way travels as "itemid", and UmpResultTask reads it back from this request
			// intent.
			intent.putExtra("itemid", payWay);
			intent.putExtra("sms", fetchSms);
			PayLib.logD(PayLib.logTag, HttpUtil.urlDecode(content_title[1]));
			PayLib.logD(PayLib.logTag, HttpUtil.urlDecode(content_title[2]));
			PayLib.logD(PayLib.logTag, nonce);
			PayLib.logD(PayLib.logTag, String.valueOf(frequency));
			PayLib.logD(PayLib.logTag, fetchSms);
			activity.startActivityForResult(intent, PayLib.requestCodeTwo);
		} catch (Exception e1) {
			PayLib.logW(PayLib.logTag, e1 + "");
			activity.setResult(-8);
			activity.finish();
		}
	}

	@Override
	public void checkPaySuccess(Context context) {
		// do nothing.
	}

	@Override
	public boolean isSupported(Context context) {
		return true;
	}

	public static void handleResult(Activity activity, Intent intent) {
		ProgressDialog progress = new ProgressDialog(activity);
		progress.setProgressStyle(0);
		progress.setTitle(PayLib.findString("pay_PAYMENT_WAIT", activity));
		progress.setMessage(PayLib.findString("pay_dealing_now", activity));
		if (progress != null) {
			PayLib.out("posting...");
			progress.show();
		}
		String result_code = intent.getStringExtra("RESULT_CODE");
		String nonce = intent.getStringExtra("TRANSACTION_ID");
		String count = intent.getStringExtra("SENT_SMS_COUNT");
		String msg = intent.getStringExtra("TRANSACTION_MSG");
		resultCode = -9;

		Intent returnIntent = new Intent();
		returnIntent.putExtra("PAY_WAY", "ump");
		returnIntent.putExtra("resultMsg", msg);

		// RESULT_CODE must be all digits. A null or any other value, such as "-1", finishes with
		// -9.
		if (result_code == null || !result_code.matches("\\d+")) {
			// error format
			progress.cancel();
			activity.setResult(resultCode, returnIntent);
			activity.finish();
		} else {
			// Code 0 reports the payment to the server and leaves the outcome to UmpResultTask 5
			// seconds later. Codes other than 0, 1 and 2 reach default, which neither closes the
			// dialog nor finishes the activity.
			switch (new Integer(result_code)) {
			case 0: // success
				// notify server
				PayResponseData order = PayLib.getInstance(activity).processPayment(null, "ump", count,
						nonce, "noad", payInfo);
				Handler handler = new Handler();
				handler.postDelayed(new UmpResultTask(progress, activity, nonce,
						intent, returnIntent, order), 5000);
				break;
			case 1: {// fail
				progress.cancel();
				resultCode = 0;
				activity.setResult(resultCode, returnIntent);
				activity.finish();
			}
				break;
			case 2: {//user cancel
				progress.cancel();
				resultCode = -1;
				activity.setResult(resultCode, returnIntent);
				activity.finish();
			}
				break;
			default:
			}
		}
	}

}
