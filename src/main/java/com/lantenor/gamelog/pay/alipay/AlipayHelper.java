/*
 * UI helpers for Alipay checkout built around a stored context. checkAlipayInstalled searches for
 * the Alipay package and, when it is absent, shows a prompt whose buttons lead to
 * InstallAlipayClickListener or AlipayCancelListener. showInstallDialog offers to install an APK
 * at a path and is also reached when AlipayResultHandler receives message 2. copyAssetToFile
 * writes a bundled asset out to a file.
 */
package com.lantenor.gamelog.pay.alipay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.widget.TextView;

import com.lantenor.gamelog.pay.PayLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AlipayHelper {
	private ProgressDialog progressDialog = null;
    Context context = null;

    /**
     * Receives message 2, whose obj is the APK path to offer for installation.
     */
    private Handler handler = new AlipayResultHandler(this);

	public AlipayHelper(Context context) {
		this.context = context;
	}

	// 显示询问框
	public void showInstallDialog(final Context context, final String apkPath) {
		// 询问用户是否安装
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
		localBuilder.setIcon(PayLib.getResId(context, "pay_infoicon", "drawable"));
		localBuilder.setTitle((CharSequence) context
				.getResources().getString(
						PayLib.getResId(context, "pay_confirm_install_hint", "string")));
		localBuilder
				.setMessage((CharSequence) context
						.getResources()
						.getString(
								PayLib.getResId(context, "pay_confirm_install", "string")));
		// Confirming hands apkPath to InstallClickListener, which starts the package installer;
		// cancelling does nothing.
		localBuilder.setPositiveButton(PayLib.getResId(context, "pay_Ensure", "string"), new InstallClickListener(this, apkPath, context));
		localBuilder
				.setNegativeButton(
						context.getResources()
								.getString(
										PayLib.getResId(context, "pay_Cancel",
												"string")),
						new NoOpClickListener(this));
		localBuilder.show();
	}

	// 判断支付宝客户端是否安装
    public boolean isAlipayInstalled() {
		// Checks every installed package against the Alipay package name, ignoring case.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		int i;
		for (i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (packageInfo.packageName.equalsIgnoreCase("com.alipay.android.app"))
				return true;
		}
		return false;
	}

	// copy assets目录下的指定文件到目标地址
	public boolean copyAssetToFile(Context context, String sourceFile, String targetFile) {
		// Try-with-resources closes both streams. The target is created if needed and overwritten
		// from its start, and the copy runs in 1024-byte chunks until read returns no bytes. Any
		// IOException, such as a missing asset, makes the method return false.
		try (InputStream inputStream = context.getAssets().open(sourceFile)) {
	        File file = new File(targetFile);
	        file.createNewFile();
	        //写入文件
	        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
	        byte[] temp = new byte[1024];
	        int count = 0;
	        //循环读取
	        while ((count = inputStream.read(temp)) > 0) {
				fileOutputStream.write(temp, 0, count);
			}
	        }
	        return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 未安装支付宝客户端时提示用户安装，返回是否已安装
	public boolean checkAlipayInstalled(String hintText, String orderInfo) {
		// The result is returned at once; the dialog's buttons act later and on their own.
		boolean isAlipayInstalled = isAlipayInstalled();
		if (!isAlipayInstalled) {
			TextView localTextView = new TextView(context);
			localTextView.setTextSize(21.0F);
			localTextView.setText(hintText);
			localTextView.setPadding(10, 5, 5, 10);
			// -1 is the ARGB value for opaque white.
			localTextView.setTextColor(-1);
			new AlertDialog.Builder(context).setView(localTextView)
					.setPositiveButton(PayLib.findString("pay_inAliPay", context), new InstallAlipayClickListener(this))
					.setNegativeButton(PayLib.findString("pay_Cancel", context), new AlipayCancelListener(this))
					.show();
		}
		return isAlipayInstalled;
	}

	/**
	 * 关闭进度条
	 */
	void dismissProgressDialog() {
		// Exceptions from dismiss are caught and printed, so callers can call this in any state.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
