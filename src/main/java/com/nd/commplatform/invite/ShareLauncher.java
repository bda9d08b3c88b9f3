package com.nd.commplatform.invite;

import android.content.Context;

import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdTitledContent;

/**
 * The share page (102) that the profile's share rows open: the tree tells no more of it than its
 * title.
 */
public class ShareLauncher extends NdTitledContent {

	public ShareLauncher(Context context) {
		super(context, AppResourceIds.StringIds.title_share_launcher);
	}

	public static void startShare() {
		FrameManager.showPage(ContentCodes.CODE_102, null);
	}
}
