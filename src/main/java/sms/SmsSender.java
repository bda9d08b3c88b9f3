package sms;

import android.content.Context;

public interface SmsSender {

	/**
	 * Handles an outgoing SMS message.
	 *
	 * @param context the Android context to use.
	 * @param message an outgoing SMS message
	 */
	void send(Context context, OutgoingSms message);
}
