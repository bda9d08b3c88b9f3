package com.nd.commplatform.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.nd.commplatform.NdCallbackListener;

/**
 * Waits for the platform's answer to the binding SMS (a message that names the user) and reports
 * it once: 0 and the answer's text when it arrived. Unregisters itself after that.
 */
public class SmsReceiver extends BroadcastReceiver {

	private final String nickName;
	private final NdCallbackListener<String> callback;
	private final Context context;

	public SmsReceiver(String nickName, NdCallbackListener<String> callback, Context context) {
		this.nickName = nickName;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Bundle extras = intent.getExtras();
		Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
		if (pdus == null) {
			return;
		}
		for (Object pdu : pdus) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
			String body = sms == null ? null : sms.getMessageBody();
			if (body != null && nickName != null && body.contains(nickName)) {
				try {
					context.unregisterReceiver(this);
				} catch (IllegalArgumentException e) {
					// already gone
				}
				if (callback != null && !callback.isDestroy()) {
					callback.callback(0, body);
				}
				return;
			}
		}
	}
}
