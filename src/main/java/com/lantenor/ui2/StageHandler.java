/*
 * Handles messages on the thread of the Looper it was built with, doing view and purchase work for
 * its MainController owner. msg.arg1 chooses the work: 1 adds a view together with a banner, 2
 * re-initialises, empties and removes one, and 3 enters the current stage's view. Code 4 passes a
 * product ID to the owner's purchase handling, and 5 adds a dialog to the current stage's view.
 * Other codes are ignored.
 */
package com.lantenor.ui2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lantenor.ui.MessageDialog;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.BannerAds;

class StageHandler extends Handler {

	final MainController	owner;

	StageHandler(MainController owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (null == msg) {
			return;
		}

		if (msg.arg1 == 1) // add view to main view
		{
			// msg.obj must hold the type the code expects; any other type throws
			// ClassCastException at this cast.
			UIView view = (UIView) msg.obj;
			if (null == view) {
				AssetUtil.log("handleMessage, view is null");
			} else {
				BannerAds.addBanner(view);
				owner.mainView.addView(view);
			}
		} else if (msg.arg1 == 2) // remove view from main view
		{
			UIView view = (UIView) msg.obj;
			if (null == view) {
				AssetUtil.log("handleMessage, view is null");
			} else {
				// The view is re-initialised and its children removed before it is detached from
				// the main view.
				view.onInit();
				view.removeAllViews();
				owner.mainView.removeView(view);
			}
		} else if (msg.arg1 == 3) // show new Stage
		{
			// Assumes owner.currentStage is set; only its view is checked for null.
			if (owner.currentStage.view != null) {
				owner.currentStage.view.onEnter();
			}
		} else if (msg.arg1 == 4) // purchase
		{
			String productID = (String) msg.obj;
			if (null == productID) {
				AssetUtil.log("handleMessage, productID is null");
			} else {
				AssetUtil.logVerbose("get product : productID = " + productID);
				owner.handlePurchase(productID);
			}
		} else if (msg.arg1 == 5) // Add MessageView to Current Stage View
		{
			MessageDialog confirmView = (MessageDialog) msg.obj;
			if (null == confirmView) {
				AssetUtil.log("handleMessage, confirmView is null");
			} else if (owner.currentStage.view == null) {
				AssetUtil.log("handleMessage, mCurrentStage.mView is null");
			} else {
				owner.currentStage.view.addView(confirmView);
			}
		}
	}
}
