/*
 * Cancel handler that finishes the activity with the localised pay_user_cancel text, suffixed with
 * "(ump_-1)".
 */
package com.lantenor.gamelog.pay;

import android.view.View;

class UmpCancelListener implements View.OnClickListener {
	final UMPActivity activity;

	UmpCancelListener(UMPActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		String display_msg = PayLib.findString("pay_user_cancel",
				activity.context) + "(ump_-1)";
		// no sms sent, result 2: cancelled by the user
		activity.finishWithResult(0, 2, display_msg);
	}
}
