/*
 * Dialog button handler that closes the LakoopayActivity with result code -8 and no result data.
 */
package com.lantenor.gamelog.pay;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final LakoopayActivity activity;
	
	ExitDialogListener(LakoopayActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(-8);
		activity.finish();
	}

}
