/*
 * Click handler that finishes the AliActivity with result -1 and the localized user-cancel text,
 * tagged "(alipay_-1)".
 */
package com.lantenor.gamelog.pay;

import android.view.View;

class AliCancelListener implements android.view.View.OnClickListener {
	
	final AliActivity activity;
	
	AliCancelListener(AliActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onClick(View v) {
		activity.finishWithResult(-1, PayLib.findString("pay_user_cancel", activity.context) + "(alipay_-1)");
	}
}
