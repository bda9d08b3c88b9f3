package com.nd.commplatform.invite.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * A platform page known only by its name: it shows its title and goes back.
 */
public class InviteSettingsContent extends NdTitledContent {

	public InviteSettingsContent(Context context) {
		super(context, AppResourceIds.StringIds.title_invite_settings_content);
	}
}
