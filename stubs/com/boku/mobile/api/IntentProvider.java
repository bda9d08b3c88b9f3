package com.boku.mobile.api;

import android.content.Context;
import android.content.Intent;

import com.boku.mobile.android.PaymentActivity;

/**
 * Stand-in for the carrier-billing vendor's type (not the vendor's code): gives the intent that
 * opens the payment screen (here the billing stand-in PaymentActivity).
 */
public final class IntentProvider {

	private IntentProvider() {
	}

	public static Intent newIntent(Context context) {
		return new Intent(context, PaymentActivity.class);
	}
}
