/*
 * Login callback for LoginAndPayTask: it hides the progress indicator, resumes the stored purchase
 * on code 0, and on any other code records a message in ND91Activity.lastError and finishes the
 * activity with result -1.
 */
package com.lantenor.gamelog.pay;

import com.nd.commplatform.NdMiscCallbackListener;

class LoginResultListener implements NdMiscCallbackListener.OnLoginProcessListener {
	final LoginAndPayTask task;

	LoginResultListener(LoginAndPayTask task) {
		super();
		this.task = task;
	}

	@Override
	public void finishLoginProcess(int paramInt) {
		ND91Activity.hideProgress();
		switch (paramInt) {
		case 0:
			task.activity.startUniPay(task.context, task.itemId, task.productName,
					task.description, task.price, task.count);
			break;
		case -12:
			// The raw code is kept in the text, e.g. code -12 gives " 取消登录(91pay_-12)".
			ND91Activity.lastError = " 取消登录(91pay_" + paramInt + ")";
			task.activity.finishWithResult(-1, ND91Activity.lastError);
			break;
		default:
			ND91Activity.lastError = " 登录失败(91pay_" + paramInt + ")";
			task.activity.finishWithResult(-1, ND91Activity.lastError);
		}
	}
}
