/*
 * Opens the control center on its "more" category, passing ContentCodes.CODE_5 and no extra
 * argument.
 */
package com.nd.commplatform.ui.privacy;

import android.content.Context;

import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * startNdService: the "more" tab with the account's settings.
 */
public class ServiceHelper {

	public static void show(Context context) {
		FrameManager.openControlCenter(context, NdFrameInnerContent.CATEGORY_MORE,
				ContentCodes.CODE_5, null);
	}
}
