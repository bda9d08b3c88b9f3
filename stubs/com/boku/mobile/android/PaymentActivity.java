package com.boku.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Billing stand-in for the carrier-billing vendor's payment screen (not the vendor's code): it
 * charges nothing and answers UNPAID at once (result-code 1).
 */
public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("com.boku.mobile.android.result-code", "1");
		result.putExtra("com.boku.mobile.android.result-message", "not paid: billing stand-in");
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
