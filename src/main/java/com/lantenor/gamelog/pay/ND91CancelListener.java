/*
 * Cancel-button handler that finishes ND91Activity with result -1 and the localized cancel text,
 * tagged "(91pay_-1)".
 */
package com.lantenor.gamelog.pay;

import android.view.View;

class ND91CancelListener implements android.view.View.OnClickListener {
	
	final ND91Activity activity;
	
	ND91CancelListener(ND91Activity a) {
		this.activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.finishWithResult(-1, "" + PayLib.findString("pay_user_cancel", ND91Activity.activity) + "(91pay_-1)");
	}
}
