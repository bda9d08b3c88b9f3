/*
 * Pay callback for ND91Activity: it maps the 91 pay code to a result code and message, stores both
 * in ND91Activity's static resultCode and lastError, then finishes the activity with them.
 */
package com.lantenor.gamelog.pay;

import com.nd.commplatform.NdMiscCallbackListener;

class PayResultListener implements NdMiscCallbackListener.OnPayProcessListener {
	final ND91Activity activity;

	PayResultListener(ND91Activity activity) {
		this.activity = activity;
	}

	// 支付结果回调
	@Override
	public void finishPayProcess(int paramInt) {
		PayLib.logV("nd91", "finishPayProcess" + paramInt);
		// Code 0 gives 0 and -18004 gives -1; -18003 and every other code give -2. Each message is
		// a resource string with the raw code appended, e.g. "...(91pay_-18003)".
		switch(paramInt) {
		default:
			ND91Activity.resultCode = -2;
			ND91Activity.lastError = PayLib.findString("pay_91_fail", ND91Activity.activity) + "(91pay_" + paramInt + ")";
			break;
		case -18004:
			// 取消支付
			ND91Activity.resultCode = -1;
			ND91Activity.lastError = PayLib.findString("pay_91_cancel",
					ND91Activity.activity)
					+ "(91pay_" + paramInt + ")";
			break;
		case 0:
			// 购买成功
			ND91Activity.resultCode = 0;
			ND91Activity.lastError = PayLib.findString("pay_91_succeess",
					ND91Activity.activity)
					+ "(91pay_" + paramInt + ")";
			break;
		case -18003:
			// 购买失败
			ND91Activity.resultCode = -2;
			ND91Activity.lastError = PayLib.findString("pay_91_fail",
					ND91Activity.activity)
					+ "(91pay_" + paramInt + ")";
			break;
		}
		activity.finishWithResult(ND91Activity.resultCode, ND91Activity.lastError);
	}
}
