package sms;

/**
 * Collection of information needed to send an SMS message.
 */
final class OutgoingSms {
	private String destination;
	private String origin;
	private String text;
	private Integer attempts;

	/**
	 * Constructs a new OutgoingSms instance.
	 *
	 * @param destination The destination number to send to
	 * @param origin      The origin number to send from
	 * @param text        The body of the message
	 */
	public OutgoingSms(final String destination, final String origin,
			final String text) {
		this.destination = destination;
		this.origin = origin;
		this.text = text;
		this.attempts = 0;
	}

	/**
	 * Obtains the destination number.
	 *
	 * @return The destination of the message.
	 */
	public final String getDestination() {
		return destination;
	}

	/**
	 * Obtains the origin number.
	 *
	 * @return The origin of the message.
	 */
	public final String getOrigin() {
		return origin;
	}

	/**
	 * Obtains the body of the message.
	 *
	 * @return the body of the message.
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Obtains the number of attempts to send this message.
	 */
	public final Integer getAttempts() {
		return attempts;
	}

	/**
	 * Increments the attempts counter.
	 */
	public final void incrementAttempts() {
		attempts++;
	}
}
