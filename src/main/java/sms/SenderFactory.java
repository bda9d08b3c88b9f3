package sms;

import android.os.Handler;

/**
 * Factory for creating SmsSender instances.
 */
public final class SenderFactory {

	private int sdkVersion;
	private boolean dummy;
	private String network;

	/**
	 * Constructs the factory to create senders with the given version.
	 *
	 * @param sdkVersion The SDK version to create senders for
	 * @param dummy      Whether to create a dummy sender
	 * @param network    The network passed to the dummy sender
	 */
	public SenderFactory(final int sdkVersion, boolean dummy, String network) {
		this.sdkVersion = sdkVersion;
		this.dummy = dummy;
		this.network = network;
	}

	/**
	 * Creates an SmsSender instance for the given version SDK.
	 *
	 * @param handler The handler to send callback messages to
	 * @return The created SmsSender instance
	 */
	public final SmsSender createSender(final Handler handler) {
		if (dummy) {
			return new DummySmsSender(network);
		}

		SmsSender sender = null;

		if (sdkVersion >= 4) {
			// Fall back to the legacy sender if the newer one cannot be loaded.
			try {
				sender = new ModernSmsSender(handler);
			} catch (Throwable verifyError) {
				sender = new LegacySmsSender(handler);
			}

		} else {
			sender = new LegacySmsSender(handler);
		}

		return sender;
	}
}
