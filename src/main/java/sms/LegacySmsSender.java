package sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.gsm.SmsManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of SmsSender for SDK versions below 4.
 */
public final class LegacySmsSender implements SmsSender {
	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	private Handler handler;

	public LegacySmsSender(final Handler handler) {
		this.handler = handler;
	}

	/**
	 * Handles an outgoing message using the GSM SMS classes.
	 */
	@Override
	public final void send(final Context context, final OutgoingSms message) {
		final String action = "SMS_SENT." + SEQUENCE.incrementAndGet();
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				action), 0);

		// Request a retry on any result other than OK:
		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context con, Intent intent) {
				context.unregisterReceiver(this);
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						break;
					default:
						LegacySmsSender.this.handler
								.obtainMessage(
										1,
										message).sendToTarget();
						break;
				}
			}
		};

		// Register receiver for SMS_SENT broadcast:
		context.registerReceiver(br, new IntentFilter(action));

		SmsManager.getDefault().sendTextMessage(message.getDestination(), null,
				message.getText(), sentIntent, null);
	}
}
