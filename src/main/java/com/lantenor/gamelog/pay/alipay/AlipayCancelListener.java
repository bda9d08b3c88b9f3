/*
 * Negative-button handler of the Alipay install prompt: it casts the helper's context to
 * AliActivity and finishes it with result -1 and a localized cancel message tagged "(alipay_-1)".
 */
package com.lantenor.gamelog.pay.alipay;

import android.content.DialogInterface;

import com.lantenor.gamelog.pay.AliActivity;
import com.lantenor.gamelog.pay.PayLib;

class AlipayCancelListener implements DialogInterface.OnClickListener {
	final AlipayHelper helper;

	AlipayCancelListener(AlipayHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AliActivity aliActivity = (AliActivity) helper.context;
		aliActivity.finishWithResult(
				-1,
				PayLib.findString("pay_user_cancel", helper.context) + "(alipay_-1)");
	}
}
