package com.lantenor.gamelog.pay.alipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallClickListener implements DialogInterface.OnClickListener {
	final AlipayHelper helper;
	final String apkPath;
	final Context context;

	InstallClickListener(AlipayHelper helper, String apkPath, Context context) {
		this.helper = helper;
		this.apkPath = apkPath;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 修改APK权限
		PayUtils.chmodFile("644", apkPath);
		// 安装
		Intent intent = new Intent("android.intent.action.VIEW");
		// NEW_TASK lets the install screen start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String url = "file://" + apkPath;
		intent.setDataAndType(Uri.parse(url),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
