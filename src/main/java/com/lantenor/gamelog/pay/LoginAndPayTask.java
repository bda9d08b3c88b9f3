/*
 * Starts a 91 platform purchase, logging the user in first when needed. When already logged in,
 * run calls ND91Activity.startUniPay at once; otherwise it shows progress and starts ndLogin with
 * a LoginResultListener, which reads this task's fields to resume the same purchase after login.
 */
package com.lantenor.gamelog.pay;

import android.content.Context;

import com.nd.commplatform.NdCommplatform;

class LoginAndPayTask implements Runnable {
	final ND91Activity activity;
	final NdCommplatform commplatform;
	final Context context;

	/**
	 * Purchase parameters are package-visible so LoginResultListener can replay them unchanged
	 * after a login completes.
	 */
	final String itemId;
	final String description;
	final String productName;
	final double price;
	final int count;

	LoginAndPayTask(ND91Activity activity, NdCommplatform commplatform,
			Context context, String itemId, String productName,
			String description, double price, int count) {
		super();
		this.activity = activity;
		this.commplatform = commplatform;
		this.context = context;
		this.itemId = itemId;
		this.productName = productName;
		this.description = description;
		this.price = price;
		this.count = count;
	}

	@Override
	public void run() {
		// 登录是必须步骤，所以需要先登录
		if (commplatform.isLogined()) {
			// 正常调用支付
			activity.startUniPay(context, itemId, productName, description, price, count);
		} else {
			// 如果尚未登录，则直接登录，登录完成后再直接支付
			ND91Activity.showProgress();
			commplatform.ndLogin(context, new LoginResultListener(this));
		}
	}
}
