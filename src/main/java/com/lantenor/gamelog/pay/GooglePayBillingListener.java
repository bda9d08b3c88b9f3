package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.lantenor.gamelog.pay.google.GoogleBillingObserver;
import com.lantenor.gamelog.pay.google.PurchaseData;
import com.lantenor.gamelog.pay.google.PurchaseRequest;
import com.lantenor.gamelog.pay.google.RestoreRequest;
import com.lantenor.gamelog.pay.google.ResponseCode;

class GooglePayBillingListener extends GoogleBillingObserver {
	private Activity activity;
	final GooglePay pay;
	
	public GooglePayBillingListener(GooglePay p, Activity activity, Handler handler) {
		super(activity, handler);
		this.pay = p;
		this.activity = activity;
	}
	
	/**
	 * Called when the state of a purchase changes. Restored purchases are sent
	 * to the server and delivered; new purchases are verified and the activity
	 * finishes with the result.
	 * 
	 * @param purchaseData
	 *            the reported purchase
	 */
	@Override
	public void onPurchaseStateChange(PurchaseData purchaseData) {
		if (GooglePay.pendingNonces.contains(Long.valueOf(purchaseData.nonce))){
			PayLib.logD("restore", purchaseData.getData());
			//下发充值消息
			String[] sendRet = pay.sendToServer(activity, purchaseData.getData());
			if (sendRet != null && sendRet.length > 0) {
				for (int i = 0; i < sendRet.length; i++) {
					PayLib.getInstance(activity).notifyItemResult(purchaseData.orderId, "googlebill", String.valueOf(sendRet[i]), GooglePay.payInfo);
					PayLib.logI("google restore", "onPurchaseStateChange() receiveItem() " + purchaseData.orderId + sendRet[i]);
					GooglePay.pendingNonces.remove(Long.valueOf(purchaseData.nonce));
				}
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("db_initialized", true);
				edit.commit();
			}
		} else {
			Intent mIntent = new Intent();
			mIntent.putExtra("PAY_WAY", "googlebill");
			PayResponseData order;
			int resultCode;
			String resultMsg;
			PayLib.logI("GoogleBillPay", "onPurchaseStateChange() purchase data:" + purchaseData);
			order = PayLib.getInstance(activity).processPayment(null, "googlebill", purchaseData.getData(), String.valueOf(purchaseData.orderId), "noad", GooglePay.payInfo);
			if (order != null && order.getStatus() > 0) {
				PayLib.logI("GoogleBillPay", "onPurchaseStateChange() itemId: " + order.getItemId());
				PayLib.getInstance(activity).notifyItemResult(purchaseData.orderId, "googlebill", order.getItemId(), GooglePay.payInfo);
				resultMsg = "Purchase succeed(googlebill_0)";
				resultCode = 1;
			} else {
				resultMsg = "Purchase verify fail(googlebill_-9)";
				resultCode = -9;
			}
			mIntent.putExtra("resultMsg", resultMsg);
			activity.setResult(resultCode, mIntent);
			activity.finish();
		}
	}
	
	/**
	 * Called when an in-app billing supported state is known.
	 * 
	 * @param supported
	 *            true if in-app billing is supported; false otherwise
	 */
	@Override
	public void onBillingSupported(boolean supported) {
		PayLib.logD("GoogleBillPay","supported: " + supported);
		if (!supported) {
			GooglePay.billingSupported = supported;
		}
	}
	
	/**
	 * Called with the response to a purchase request. On failure or cancel
	 * the activity finishes with the result.
	 * 
	 * @param request
	 *            the purchase request
	 * @param responseCode
	 *            the response code of the request
	 */
	@Override
	public void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode) {
		PayLib.logD("GoogleBillPay",request.productId + ": " + responseCode);
		Intent mIntent = new Intent();
		mIntent.putExtra("PAY_WAY", "googlebill");
		if (responseCode == ResponseCode.RESULT_OK) {
			PayLib.logI("GoogleBillPay", "purchase was successfully sent to server");
		} else {
			String resultMsg;
			int resultCode;
			if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
				PayLib.logI("GoogleBillPay", "user canceled purchase");
				resultMsg = "user canceled purchase.(googlebill_-1)";
				resultCode = -1;
			} else {
				PayLib.logD("GoogleBillPay", "purchase failed");
				resultMsg = "purchase failed.(googlebill_9527)";
				resultCode = -9;
			}
			mIntent.putExtra("resultMsg", resultMsg);
			activity.setResult(resultCode, mIntent);
			activity.finish();
		}
	}
	
	/**
	 * Called with the response to a restore transactions request.
	 * 
	 * @param request
	 *            the restore request
	 * @param responseCode
	 *            the response code of the request
	 */
	@Override
	public void onRestoreTransactionsResponse(RestoreRequest request, ResponseCode responseCode) {
		PayLib.logD(PayLib.logTag, "onRestoreTransactionsResponse() request=" + request + " responseCode=" + responseCode);
		if (responseCode == ResponseCode.RESULT_OK) {
			PayLib.logD("GoogleBillPay", "completed RestoreTransactions request");
		} else {
			PayLib.logD("GoogleBillPay", "RestoreTransactions error: " + responseCode);
		}
	}
}
