package sms;

import android.content.BroadcastReceiver;
import android.os.Handler;

import java.util.Set;

import logging.Logger;

/**
 * Factory class for creating SMS Broadcast Receivers of the correct type.
 * <p/>
 * Creates version-specific SmsReceiver instances using the given SDK version.
 */
public final class ReceiverFactory {

	private int sdkVersion;
	private Handler handler;
	private Set<String> senders;

	/**
	 * Constructs the factory object.
	 *
	 * @param sdkVersion The version of the SDK to create clients for
	 * @param handler    The handler to send messages to when SMS messages are
	 *                   received
	 * @param senders    The originating addresses to accept messages from
	 */
	public ReceiverFactory(int sdkVersion, Handler handler,
			Set<String> senders) {
		this.sdkVersion = sdkVersion;
		this.handler = handler;
		this.senders = senders;
	}

	public ReceiverFactory() {
	}

	/**
	 * Instantiates the named class by reflection.
	 *
	 * @return the new instance, or null if it could not be created
	 */
	public static com.boku.mobile.android.SenderPlugin loadSender(String senderClassName) {
		com.boku.mobile.android.SenderPlugin sender = null;

		try {
			Class<?> aClass = Class.forName(senderClassName);
			sender = (com.boku.mobile.android.SenderPlugin) aClass.newInstance();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return sender;

	}


	/**
	 * Creates an appropriately versioned SmsReceiver instance.
	 *
	 * @return a SmsReceiver
	 */
	public final BroadcastReceiver createReceiver() {
		BroadcastReceiver receiver = null;

		if (sdkVersion >= 4) {
			// Fall back to the GSM receiver if the newer one fails to verify.
			try {
				receiver = new SmsReceiver(handler, senders);
			} catch (VerifyError verifyError) {
				Logger.debug("Sms Receiver", verifyError.toString());
				receiver = new GsmSmsReceiver(handler, senders);
			}

		} else {
			receiver = new GsmSmsReceiver(handler, senders);
		}

		return receiver;
	}
}
