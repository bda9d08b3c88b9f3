package sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of SmsSender for SDK versions 4 and above.
 */
public final class ModernSmsSender implements SmsSender {
	private static final AtomicInteger sentCounter = new AtomicInteger();

	private Handler handler;

	/**
	 * Constructs a ModernSmsSender instance.
	 *
	 * @param handler The handler to send callback messages to.
	 */
	public ModernSmsSender(final Handler handler) {
		this.handler = handler;
	}

	/**
	 * Handles an outgoing message using the android.telephony SMS classes.
	 */
	@Override
	public final void send(final Context context, final OutgoingSms message) {
		final String sentAction = "SMS_SENT." + sentCounter.incrementAndGet();
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				sentAction), 0);

		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context ctx, Intent intent) {
				context.unregisterReceiver(this);

				switch (getResultCode()) {
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_NO_SERVICE:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					case SmsManager.RESULT_ERROR_RADIO_OFF:

						ModernSmsSender.this.handler
								.obtainMessage(
										1,
										message).sendToTarget();
						break;
					default:
						break;
				}
			}
		};

		// Register receiver for SMS_SENT broadcast:
		context.registerReceiver(br, new IntentFilter(sentAction));

		SmsManager.getDefault().sendTextMessage(message.getDestination(), null,
				message.getText(), sentIntent, null);
	}
}
