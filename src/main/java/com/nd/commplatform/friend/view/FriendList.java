package com.nd.commplatform.friend.view;

import android.content.Context;

import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * Opens the friend tab from outside the platform pages.
 */
public class FriendList {

	public static void show(Context context) {
		FrameManager.openControlCenter(context, NdFrameInnerContent.CATEGORY_FRIEND,
				ContentCodes.CODE_2, null);
	}
}
