/*
 * Google in-app billing channel. startPay reuses or creates the BillingService, registers a
 * GooglePayBillingListener, requests a one-time restore of past transactions, then asks for a
 * purchase using the nonce at the start of the item string. Restore nonces are kept in the static
 * pendingNonces list, which the listener checks to tell restored purchases from new ones.
 * sendToServer posts a purchase with device identifiers to the restore URL and returns the item
 * ids from the reply. Each failure to start finishes the activity with -3 and PAY_WAY set to
 * googlebill.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lantenor.gamelog.net.HttpUtil;
import com.lantenor.gamelog.pay.google.BillingService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GooglePay extends PayChannel {
   private BillingService billingService;
	static boolean billingSupported = true;
	/**
	 * Nonces of restore requests still waiting for results; the billing listener removes an entry
	 * once its purchase is delivered.
	 */
	static List pendingNonces = new ArrayList();
	private void restorePurchases(Activity activity) {
    	
        // Restore the user's transactions once; the nonce is remembered
        // so that only the results of this request are applied.
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // The billing listener sets db_initialized after delivering restored items, so the restore
        // is requested on each startPay until then.
        boolean initialized = prefs.getBoolean("db_initialized", false);
        if (!initialized) {
            long nonce = new SecureRandom().nextLong();
            pendingNonces.add(Long.valueOf(nonce));
            PayLib.logV("restore google biling", "nonce==>" + nonce);
            billingService.restoreTransactions(nonce);
        }
    }
	
	/**
	 * Returns the fields after the first comma of a reply whose first field is 0, so "0,a,b" gives
	 * ["a","b"]. A null reply or another leading code gives null, and a non-numeric first field
	 * throws.
	 */
	public String[] sendToServer(Context context, String purchaseData){
		//下发充值消息
		String imei = null;
		String mac = null;
		String simid = null;
		String iccid = null;
		/* 读取手机的IMEI */
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		simid = tm.getSubscriberId();

		mac = HttpUtil.getMacAddress2(context);
		iccid = tm.getSimSerialNumber();
		Map<String, String> params = new HashMap<String, String>();
		String appid = context.getPackageName();
		params.put("appid", appid);
		params.put("data", purchaseData);
		params.put("iccid", iccid);
		params.put("mac", mac);
		params.put("imei", imei);
		params.put("imsi", simid);
		String getParam = HttpUtil.buildQueryString(params);
		String response = HttpUtil.httpGet(
				PayLib.googleRestoreUrl,
				getParam);
		PayLib.logV("connect server", "" + PayLib.googleRestoreUrl);
		PayLib.logV("connect server", "" + getParam);
		if (response != null) {
			PayLib.logI("google resotre", "send succeess-->" + response);
			int responseCode = Integer.valueOf(response.split(",")[0]);
			switch (responseCode) {
			case 0:
				break;
			default:
				return null;
			}
		}
		if (response == null) {
			return null;
		}
		
		PayLib.logV("postTxData", response.substring(response.indexOf(',') + 1));

		String str[] = response.substring(response.indexOf(',') + 1).split(",") ;
		return str;
		
	}
    public boolean isBillingSupported(Activity activity) {
            return true;
    }
	@Override
	public boolean isSupported(Context ctx) {
	return true;
	}
	static String payInfo;
	@Override
	public void startPay(Activity act, String orderId, int price, String itemId, String payInfo) {
		GooglePay.payInfo = payInfo;
		// An existing BillingService instance is reused if there is one.
		billingService = BillingService.getInstance() != null ? BillingService.getInstance() : new BillingService();
		BillingService.register(new GooglePayBillingListener(this, act, new Handler()));
		// The restore is requested before the purchase, and only while the preference flag is
		// unset.
		restorePurchases(act);
		boolean isSupported = isBillingSupported(act);
		PayLib.logD(PayLib.logTag, "google=>"+isSupported);
		if (!isSupported) {
            Toast.makeText(act, "In-App Billing not supported!", Toast.LENGTH_LONG).show();
            
            Intent mIntent = new Intent();
            mIntent.putExtra("PAY_WAY", "googlebill");
            act.setResult(-3, mIntent);
			
			act.finish();
        }
		else {
			PayLib.logD("GoogleBillPay","buying: " + orderId + " price: " + price+"param:"+itemId); 
			try {
				
				// The part before the first colon must parse as a long, so "123:gem" gives nonce
				// 123. Any other form throws, and the catch finishes with -3.
				long nonce = Long.valueOf(itemId.split(":")[0]);
				boolean restoreRet =  billingService.requestPurchase(nonce, orderId, itemId);
				// A false return means the purchase request was not sent, which also finishes with
				// -3.
				if(!restoreRet){
					Intent mIntent = new Intent();
		            mIntent.putExtra("PAY_WAY", "googlebill");
		            act.setResult(-3, mIntent);
					act.finish();
				}
			} catch (Exception e) {
				PayLib.logV("GoogleBillPay","nonce format is wrong!");
				Intent mIntent = new Intent();
				mIntent.putExtra("PAY_WAY", "googlebill");
				act.setResult(-3, mIntent);
				act.finish();
			}
		}
	}
	@Override
	public void checkPaySuccess(Context ctx) {

	}

}
