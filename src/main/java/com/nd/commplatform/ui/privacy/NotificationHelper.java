/*
 * Opens the control center on its message category, passing ContentCodes.CODE_3 and no extra
 * argument.
 */
package com.nd.commplatform.ui.privacy;

import android.content.Context;

import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * openNotifications: the message tab.
 */
public class NotificationHelper {

	public static void show(Context context) {
		FrameManager.openControlCenter(context, NdFrameInnerContent.CATEGORY_MESSAGE,
				ContentCodes.CODE_3, null);
	}
}
