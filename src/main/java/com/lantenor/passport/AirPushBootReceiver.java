/*
 * Starts the Airpush SDK when a broadcast arrives, but only on platform SDK levels above 3 and
 * only when LoginSdk.getMetaValue finds both an app ID and an API key in the application's
 * meta-data.
 */
package com.lantenor.passport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.airpush.android.Airpush;

public class AirPushBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			String AIRPUSH_APPID=LoginSdk.getMetaValue(context.getApplicationContext(), "AIRPUSH_APPID");
			String AIRPUSH_APIKEY=LoginSdk.getMetaValue(context.getApplicationContext(), "AIRPUSH_APIKEY");
			if(AIRPUSH_APPID!=null&&AIRPUSH_APIKEY!=null){
				new Airpush(context.getApplicationContext(), AIRPUSH_APPID, AIRPUSH_APIKEY, false, true, true);
			}
		}
	}

}
