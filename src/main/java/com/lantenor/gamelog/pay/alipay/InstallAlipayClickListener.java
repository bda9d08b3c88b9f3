package com.lantenor.gamelog.pay.alipay;

import android.content.DialogInterface;

import java.io.File;

/**
 * "Install Alipay" button: copies the Alipay client APK bundled in the assets to the app's files
 * and asks to install it.
 */
class InstallAlipayClickListener implements DialogInterface.OnClickListener {
	static final String ALIPAY_APK = "alipay_plugin.apk";

	final AlipayHelper helper;

	InstallAlipayClickListener(AlipayHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String path = new File(helper.context.getFilesDir(), ALIPAY_APK).getAbsolutePath();
		if (helper.copyAssetToFile(helper.context, ALIPAY_APK, path)) {
			helper.showInstallDialog(helper.context, path);
		}
	}
}
