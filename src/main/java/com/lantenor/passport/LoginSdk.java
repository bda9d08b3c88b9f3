package com.lantenor.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lantenor.gamelog.net.HttpUtil;
import com.lantenor.gamelog.pay.PayLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passport start-up: the 91 market flag, the push messages of the server and manifest meta-data.
 */
public class LoginSdk {

	/**
	 * Application meta-data value as text, or null when the key or the meta-data is absent.
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (app.metaData == null || app.metaData.get(key) == null) {
				return null;
			}
			return app.metaData.get(key).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True for builds whose cpid array names the 91 market ("marketPay.91"), the builds that
	 * show the 91 logo and pay way.
	 */
	public static boolean isMarketShow(Activity activity) {
		String cpId = "cpid_" + HttpUtil.getCpId(activity.getApplicationInfo());
		int id = PayLib.getResId(activity, cpId, "array");
		if (id == 0) {
			return false;
		}
		for (String entry : activity.getResources().getStringArray(id)) {
			if (entry.equals("marketPay." + PayLib.ND91_MARKET)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks the server for this version's push messages and shows the first one in DialogActivity.
	 */
	public static void initOpen(final String version, final String userId, final String channel,
			final Activity activity) {
		final Context context = activity.getApplicationContext();
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appid", context.getPackageName());
				params.put("version", version);
				params.put("user", userId);
				params.put("channel", channel);
				String text = HttpUtil.httpGet(PayLib.getServerUrl(context) + "push",
						HttpUtil.buildQueryString(params));
				if (text == null) {
					return;
				}
				List<PushData> rows = PushData.findElectSet(text);
				if (rows.size() == 0) {
					return;
				}
				PushData push = rows.get(0);
				Intent intent = new Intent(context, DialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("promotype", push.getPromType());
				intent.putExtra("title", push.getTitle());
				intent.putExtra("msg", push.getMsg());
				context.startActivity(intent);
			}
		}.start();
	}
}
