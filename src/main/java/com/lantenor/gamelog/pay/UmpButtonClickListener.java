/*
 * Click handler for a payment choice. It disables both buttons so a second tap cannot start
 * another send, then asks the activity to send SMS for this listener's choice.
 */
package com.lantenor.gamelog.pay;

import android.view.View;
import android.widget.Button;

class UmpButtonClickListener implements View.OnClickListener {
	final UMPActivity activity;
	final Button firstButton;
	final Button secondButton;
	final int choice;

	UmpButtonClickListener(UMPActivity activity, Button firstButton,
			Button secondButton, int choice) {
		this.activity = activity;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
		this.choice = choice;
	}

	@Override
	public void onClick(View view) {
		firstButton.setClickable(false);
		secondButton.setClickable(false);
		activity.sendSms(activity.context, this.choice);
	}
}
