package com.nd.commplatform.thirdaccount.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * The user agreement (1007) that the register page's agreement link opens: the tree tells no more
 * of it than its title.
 */
public class AccountSwitchContent extends NdTitledContent {

	public AccountSwitchContent(Context context) {
		super(context, AppResourceIds.StringIds.title_account_switch_content);
	}
}
