package com.nd.commplatform.payment.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * A platform page known only by its name: it shows its title and goes back.
 */
public class PaymentConfirmContent extends NdTitledContent {

	public PaymentConfirmContent(Context context) {
		super(context, AppResourceIds.StringIds.title_payment_confirm_content);
	}
}
