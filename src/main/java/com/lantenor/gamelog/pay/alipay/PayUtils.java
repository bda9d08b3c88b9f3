package com.lantenor.gamelog.pay.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lantenor.gamelog.pay.CancelDialogListener;

import java.io.IOException;

/**
 * 工具类
 */
public class PayUtils {
	/**
	 * 显示进度
	 */
	public static ProgressDialog showProgressDialog(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(false);
		// context must be an Activity because of this cast, otherwise a ClassCastException is
		// thrown.
		progressDialog.setOnCancelListener(new CancelDialogListener(
				(Activity) context));
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * debug info
	 */
	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * chmod file
	 */
	public static void chmodFile(String permissions, String path) {
		try {
			// Arguments are joined with spaces into one command, e.g. "chmod 644 /path/a.apk".
			// Only a failure to start it or an interrupted wait is caught, and its exit status is never read.
			String command = "chmod " + permissions + " " + path;
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				process.destroy();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
