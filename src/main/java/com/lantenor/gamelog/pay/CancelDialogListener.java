/*
 * Treats cancelling a dialog as a Back key press by calling the activity's onKeyDown with
 * KEYCODE_BACK and a null event.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class CancelDialogListener implements DialogInterface.OnCancelListener {
	
	Activity activity;
	
	public CancelDialogListener(Activity a) {
		this.activity = a;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
