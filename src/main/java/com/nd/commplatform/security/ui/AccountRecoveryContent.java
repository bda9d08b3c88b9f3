package com.nd.commplatform.security.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * A platform page known only by its name: it shows its title and goes back.
 */
public class AccountRecoveryContent extends NdTitledContent {

	public AccountRecoveryContent(Context context) {
		super(context, AppResourceIds.StringIds.title_account_recovery_content);
	}
}
