/*
 * Fetches a pay-for-another order by serial through PlatformFacade. In the callback it either
 * reports the status with NdErrorHandler or formats the order into an alert dialog on the current
 * frame activity; no state is kept between calls.
 */
package com.nd.commplatform.privacy.page;

import android.app.Activity;
import android.app.AlertDialog;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdPayForAnotherOrder;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;

/**
 * Shows the order that a "pay for me" message tag names (its first param is the order serial).
 */
public class PrivacyPage {

	public static void show(String orderSerial) {
		final Activity activity = FrameManager.getActivity();
		// With no frame activity there is no context for the request or the dialog, so nothing is
		// sent.
		if (activity == null) {
			return;
		}
		PlatformFacade.getInstance().getPayForAnotherOrder(orderSerial, activity,
				new NdCallbackListener<NdPayForAnotherOrder>() {
					@Override
					public void callback(int status, NdPayForAnotherOrder order) {
						// Both a nonzero status and a missing order end here; the dialog is built
						// only from a non-null order.
						if (status != 0 || order == null) {
							NdErrorHandler.showError(activity, status);
							return;
						}
						String text = activity.getString(AppResourceIds.StringIds.pay_for_another_format,
								order.getGoodsName(), order.getGoodsCount(), order.getGoodsPrice(),
								order.getPayDescription() == null ? "" : order.getPayDescription());
						new AlertDialog.Builder(activity).setMessage(text)
								.setPositiveButton(AppResourceIds.StringIds.ok, null).show();
					}
				});
	}
}
