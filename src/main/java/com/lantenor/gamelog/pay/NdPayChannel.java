/*
 * Payment channel for the 91 platform. The constructor initialises the shared NdCommplatform with
 * the app id and key and sets its screen orientation. startPay stores the pay key statically and
 * launches ND91Activity for a result, and handlePayResult later turns that activity's result
 * intent into a result code for the calling activity. payKey links the two, so startPay must run
 * before handlePayResult.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lantenor.gamelog.net.HttpUtil;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdAppInfo;

public class NdPayChannel extends PayChannel {

	/**
	 * Set by startPay and read by handlePayResult; it stays null until a payment has been started.
	 */
	private static String payKey = null;

	// 初始化91SDK
	public NdPayChannel(Context context, int orientation, int appId, String appKey) {

		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setCtx(context);
		appInfo.setAppId(appId);
		appInfo.setAppKey(appKey);

		NdCommplatform.getInstance().initial(0, appInfo);

		// 设置屏幕方向
		NdCommplatform.getInstance().ndSetScreenOrientation(orientation);
	}

	public static void handlePayResult(Activity activity, Intent data) {
		String resultCode = data.getStringExtra("RESULT_CODE");
		PayLib.logV("nd91", resultCode);
		String transactionId = data.getStringExtra("TRANSACTION_ID");
		String transactionMsg = data.getStringExtra("TRANSACTION_MSG");

		Intent dataIntent = new Intent();

		dataIntent.putExtra("resultMsg", transactionMsg);
		dataIntent.putExtra("PAY_WAY", "91pay");
		// -9 remains the result when RESULT_CODE is missing, is not an integer, or is an integer
		// other than 0, -1 or -2.
		int resultType = -9;
		if (resultCode != null && resultCode.matches("-?\\d+")) {
			switch(new Integer(resultCode)) {
			case 0:
				// A reported success is still confirmed through PayLib.processPayment: a null
				// response or status 0 gives 0, a negative status gives -1, and a positive status
				// first notifies the item result and then gives 1.
				PayResponseData resp = PayLib.getInstance(activity).processPayment(null, "91pay", transactionMsg, transactionId, "noad", payKey);
				if (resp != null && resp.getStatus() != 0) {
					if (resp.getStatus() < 0) {
						resultType = -1;
					} else {
						PayLib.getInstance(activity).notifyItemResult(transactionId, "91pay", data.getStringExtra("itemid"), payKey);
						resultType = 1;
					}
				} else {
					resultType = 0;
				}
				break;
			case -1:
				resultType = -1;
				break;
			case -2:
				resultType = 0;
				break;
			}
		}
		activity.setResult(resultType, dataIntent);
		activity.finish();
	}

	// 执行支付
	@Override
	public void startPay(Activity activity, String chargepoint, int payPriInt, String url, String payKey) {
		PayLib.logD("nd91pay-->", url + " " + payKey);
		NdPayChannel.payKey = payKey;
		String nonce = null;
		String productID = null;

		try {
			// url holds the nonce and the product id separated by a comma, e.g. "n1,p7"; the nonce
			// is URL-decoded before it is passed on. A url without a comma, or a null url, throws,
			// and the catch ends the activity with result -8.
			String[] params = url.split(",");
			nonce = params[0];
			productID = params[1];
			Intent intent = new Intent(activity, ND91Activity.class);
			intent.putExtra("nonce", HttpUtil.urlDecode(nonce));
			intent.putExtra("title", "支付确认");
			intent.putExtra("content", "您选择了91豆支付方式\n (一个91豆 = 1元RMB)");
			intent.putExtra("itemid", chargepoint);
			intent.putExtra("productid", productID);
			PayLib.logD(PayLib.logTag, nonce);
			activity
					.startActivityForResult(intent, PayLib.requestCodeFour);
		} catch (Exception e) {
			PayLib.logW(PayLib.logTag, e.toString());
			activity.setResult(-8);
			activity.finish();
		}
	}

	@Override
	public void checkPaySuccess(Context context) {
		PaySuccessCheckListener listener = new PaySuccessCheckListener(this);
		NdCommplatform.getInstance().ndCheckPaySuccess("", context, listener);
	}

	@Override
	public boolean isSupported(Context context) {
		return true;
	}
}
