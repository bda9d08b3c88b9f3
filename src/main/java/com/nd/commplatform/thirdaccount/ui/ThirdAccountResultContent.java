package com.nd.commplatform.thirdaccount.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * A platform page known only by its name: it shows its title and goes back.
 */
public class ThirdAccountResultContent extends NdTitledContent {

	public ThirdAccountResultContent(Context context) {
		super(context, AppResourceIds.StringIds.title_third_account_result_content);
	}
}
