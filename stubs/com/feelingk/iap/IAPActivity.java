package com.feelingk.iap;

import android.app.Activity;

/**
 * Billing stand-in for the Korean store's purchase activity (not the vendor's code): it connects
 * to nothing and answers every purchase UNPAID (the purchase dialog is cancelled).
 */
public class IAPActivity extends Activity {
	private IAPLibSetting setting;

	public void IAPLibInit(IAPLibSetting setting) {
		this.setting = setting;
	}

	public void popPurchaseDlg(String pid) {
		if (setting == null || setting.ClientListener == null) {
			return;
		}
		setting.ClientListener.onDlgPurchaseCancel();
	}
}
