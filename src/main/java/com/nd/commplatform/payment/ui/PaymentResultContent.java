package com.nd.commplatform.payment.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * A platform page known only by its name: it shows its title and goes back.
 */
public class PaymentResultContent extends NdTitledContent {

	public PaymentResultContent(Context context) {
		super(context, AppResourceIds.StringIds.title_payment_result_content);
	}
}
