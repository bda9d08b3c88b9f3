/*
 * Handler owned by AlipayHelper. It acts only on message 2, closing the progress dialog and
 * showing the install dialog for the APK path in obj; any exception is caught and printed.
 */
package com.lantenor.gamelog.pay.alipay;

import android.os.Handler;
import android.os.Message;

class AlipayResultHandler extends Handler {
	final AlipayHelper helper;

	AlipayResultHandler(AlipayHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// 显示安装提示
			case 2:
				// 关闭进度条
				helper.dismissProgressDialog();
				// 显示对话框
				String apkPath = (String) msg.obj;
				helper.showInstallDialog(helper.context, apkPath);
				break;
			}
			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
