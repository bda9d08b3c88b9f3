package com.nd.commplatform.privacy.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * A platform page known only by its name: it shows its title and goes back.
 */
public class PrivacyDetailContent extends NdTitledContent {

	public PrivacyDetailContent(Context context) {
		super(context, AppResourceIds.StringIds.title_privacy_detail_content);
	}
}
