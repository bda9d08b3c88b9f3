package com.nd.commplatform.message.ui;

import android.content.Context;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * A platform page known only by its name: it shows its title and goes back.
 */
public class MessageArchiveContent extends NdTitledContent {

	public MessageArchiveContent(Context context) {
		super(context, AppResourceIds.StringIds.title_message_archive_content);
	}
}
