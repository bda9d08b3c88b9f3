/*
 * Negative-button handler of the install dialog; the click leaves the dialog to close on its own
 * and starts nothing else.
 */
package com.lantenor.gamelog.pay.alipay;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final AlipayHelper helper;

	NoOpClickListener(AlipayHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// just do nothing
	}
}
