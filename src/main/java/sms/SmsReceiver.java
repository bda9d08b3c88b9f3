/*
 * Receives SMS broadcasts through android.telephony.SmsMessage. For each PDU whose originating
 * address is in the accepted set, it passes an IncomingSmsEvent with that address and body to the
 * handler as code 107. ReceiverFactory builds it for SDK 4 and newer, and uses GsmSmsReceiver
 * instead if constructing this class raises a VerifyError.
 */
package sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.Set;

import events.IncomingSmsEvent;
import logging.Logger;

/**
 * Major receiver service for handling incoming SMS messages on SDK version 4
 * and newer.
 * <p/>
 * This version uses the android.telephony.SmsMessage class.
 *
 * @see BroadcastReceiver
 * @see android.telephony.SmsMessage
 */
public final class SmsReceiver extends BroadcastReceiver {
	private Handler handler;
	private Set<String> senders;

	SmsReceiver(final Handler handler, final Set<String> senders) {
		this.handler = handler;
		this.senders = senders;
	}

	/**
	 * Callback for whenever an intent matches this receiver.
	 */
	@Override
	public final void onReceive(final Context ctx, final Intent intent) {
		if (intent != null) {
			try {
				Bundle bundle = intent.getExtras();

				if (bundle != null) {

					// Each element of the "pdus" extra must be a byte array. A missing key or a
					// wrong element type throws inside the try and is reported as 307.
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdus.length];

					// Every PDU is handled as a separate message, so one broadcast can yield
					// several 107 events.
					for (int i = 0; i < messages.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

						if (messages[i] != null) {
							String destAddr = messages[i]
									.getOriginatingAddress();

							String str = "SMS from " + destAddr;
							str += " :";
							str += messages[i].getMessageBody().toString();
							str += "\n";

							if (senders.contains(destAddr)) {
								Logger.debug("SMS Receiver", "Recieved SMS from " + destAddr);
								Message msg = Message
										.obtain(
												handler,
												107,
												new IncomingSmsEvent(
														destAddr,
														messages[i]
																.getMessageBody()
																.toString()));
								// The event is delivered synchronously on the broadcast thread
								// rather than posted to the handler's queue.
								handler.dispatchMessage(msg);
							}
						}
					}
				}
			} catch (Exception exp) {
				// A handler is checked for null only here, so a failure is still logged even when
				// there is no handler to tell.
				Log.e("SMS Receiver", "Uncaught Exception", exp);

				if (handler != null) {
					handler
							.obtainMessage(307)
							.sendToTarget();
				}
			}
		}
	}
}
