/*
 * Opens the control center on its friend category, passing ContentCodes.CODE_2 and no extra
 * argument.
 */
package com.nd.commplatform.ui.privacy;

import android.content.Context;

import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * openSnsPage: the friend tab.
 */
public class SnsHelper {

	public static void show(Context context) {
		FrameManager.openControlCenter(context, NdFrameInnerContent.CATEGORY_FRIEND,
				ContentCodes.CODE_2, null);
	}
}
