/*
 * Checks the SMS path on Robolectric's main looper: SmsScheduler sends through the shadowed
 * SmsManager, the test plays the carrier by firing each send's sent intent with a result code, and
 * the looper clock is advanced to reach each retry. The callback list collects what the scheduler
 * or receiver reports, so an empty list means nothing was posted. Incoming messages are built as
 * raw PDUs and passed straight to onReceive.
 */
package sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import events.IncomingSmsEvent;
import stubserver.BokuServer;

/** Outgoing SMS scheduled, sent and retried; incoming SMS handed to its receiver. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Message> callbacks = new ArrayList<Message>();
	private final Handler callback = new Handler(Looper.getMainLooper(), msg -> {
		// Copied since the looper recycles the original after dispatch.
		callbacks.add(Message.obtain(msg));
		return true;
	});
	private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

	private SmsScheduler scheduler(RetryPolicy policy) {
		// With false and null the scheduler sends through SmsManager, unlike the dummy test, where
		// nothing reaches SmsManager.
		return new SmsScheduler(context, Looper.getMainLooper(), policy,
				new SenderFactory(Build.VERSION.SDK_INT, false, null), callback);
	}

	/** The last SMS sent, after the carrier answered it with the given result. */
	private ShadowSmsManager.TextSmsParams sentAndAnswered(int result) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		if (sent != null) {
			// Cleared so a later call returns null unless the scheduler sends again.
			sms.clearLastSentTextMessageParams();
			// Fires the sent intent with the given result code, as the carrier would; the second
			// idle lets the scheduler handle that result.
			sent.getSentIntent().send(context, result, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return sent;
	}

	@Test
	public void scheduledSmsIsSentAndRetriedOnFailure() throws Exception {
		scheduler(new RetryPolicy()).schedule("54321", "100", "PAY 7");

		ShadowSmsManager.TextSmsParams sent = sentAndAnswered(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("54321", sent.getDestinationAddress());
		assertEquals("PAY 7", sent.getText());

		// Advances the looper clock so a retry due within 3 s runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		ShadowSmsManager.TextSmsParams retry = sentAndAnswered(android.app.Activity.RESULT_OK);
		assertEquals("PAY 7", retry.getText());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// After a success nothing is sent again and no message reaches the callback.
		assertNull(sentAndAnswered(android.app.Activity.RESULT_OK));
		assertEquals(Collections.emptyList(), callbacks);
	}

	@Test
	public void retriesEndWithAnErrorOnceThePolicyIsExhausted() throws Exception {
		RetryPolicy policy = new RetryPolicy();
		policy.setRetries(2);
		scheduler(policy).schedule("54321", "100", "PAY 7");

		// Two retries mean three sends, the first plus one per retry, each failed and followed by
		// 3 s of clock.
		for (int send = 0; send < 3; send++) {
			assertNotNull("send " + send, sentAndAnswered(SmsManager.RESULT_ERROR_GENERIC_FAILURE));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		}
		assertNull(sentAndAnswered(SmsManager.RESULT_ERROR_GENERIC_FAILURE));
		// Once the retries are used up, sending stops and a single 301 message is posted.
		assertEquals(1, callbacks.size());
		assertEquals(301, callbacks.get(0).what);
	}

	@Test
	public void dummySenderSendsTheSmsToTheServersTestEndpoint() throws Exception {
		BokuServer.start();
		try {
			new SmsScheduler(context, Looper.getMainLooper(), new RetryPolicy(),
					new SenderFactory(Build.VERSION.SDK_INT, true, "TMOBILE"), callback)
					.schedule("54321", "100", "PAY 7");
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			BokuServer.stop();
		}
		// the stand-in took the MO (it refuses one without origin, destination or text)
		assertEquals(1, ShadowLog.getLogsForTag("Dummy").size());
		assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("HttpRequester"));
		// With the dummy sender the SMS goes to the server, so SmsManager records nothing.
		assertNull(sms.getLastSentTextMessageParams());
	}

	@Test
	public void incomingSmsFromAnAllowedSenderIsHandedOn() {
		BroadcastReceiver receiver = new ReceiverFactory(Build.VERSION.SDK_INT, callback,
				Collections.singleton("12345")).createReceiver();
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Two PDUs in one broadcast; only the sender in the allowed set is handed on, as event
		// 107.
		intent.putExtra("pdus", new Object[] { deliverPdu("99999", "spam"), deliverPdu("12345", "code 4711") });
		receiver.onReceive(context, intent);

		assertEquals(1, callbacks.size());
		assertEquals(107, callbacks.get(0).what);
		IncomingSmsEvent event = (IncomingSmsEvent) callbacks.get(0).obj;
		assertEquals("12345", event.getOriginatingAddress());
		assertEquals("code 4711", event.getBody());
	}

	/** A GSM SMS-DELIVER PDU (no SMSC, 7-bit text of ASCII letters, digits and spaces). */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// Zero SMSC length: no service centre address follows.
		pdu.write(0x00);
		// First octet: message type SMS-DELIVER with the more-messages bit set, meaning none
		// follow.
		pdu.write(0x04);
		// Address length counts digits, not octets.
		pdu.write(from.length());
		pdu.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			// Digits go in swapped pairs, low nibble first, with F filling an odd count: 12345
			// gives 0x21, 0x43, 0xF5.
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write((high << 4) | (from.charAt(i) - '0'));
		}
		// Protocol identifier 0, then data coding scheme 0, the GSM 7-bit default alphabet.
		pdu.write(0x00);
		pdu.write(0x00);
		pdu.write(new byte[] { 0x52, 0x21, 0x61, 0x31, 0x41, 0x25, 0x00 }, 0, 7);
		// User data length in characters (septets), as 7-bit text requires.
		pdu.write(text.length());
		int bits = 0;
		int acc = 0;
		for (int i = 0; i < text.length(); i++) {
			// Each character adds 7 bits above those pending and full octets leave low first: for
			// co, 0x63 then 0x6F<<7 gives acc 0x37E3, writes 0xE3 and keeps 0x37 in 6 bits.
			acc |= (text.charAt(i) & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		// Writes the last partial octet, 0x37 for co.
		if (bits > 0) {
			pdu.write(acc & 0xFF);
		}
		return pdu.toByteArray();
	}
}
