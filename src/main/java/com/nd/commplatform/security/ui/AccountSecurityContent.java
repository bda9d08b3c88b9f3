package com.nd.commplatform.security.ui;

import android.content.Context;

import com.nd.commplatform.payment.ui.PaymentRecordContent;

/**
 * The pay confirmation of a virtual-goods order (1302): the same page as 1202, for the order
 * that the goods purchase left in PayResultHolder (or in the activity's intent).
 */
public class AccountSecurityContent extends PaymentRecordContent {

	public AccountSecurityContent(Context context) {
		super(context);
	}
}
