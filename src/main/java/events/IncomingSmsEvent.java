package events;

/**
 * An SMS received from one of the allowed senders, handed to the payment handler (message 107).
 */
public final class IncomingSmsEvent {

	private final String originatingAddress;
	private final String body;

	public IncomingSmsEvent(String originatingAddress, String body) {
		this.originatingAddress = originatingAddress;
		this.body = body;
	}

	public String getOriginatingAddress() {
		return originatingAddress;
	}

	public String getBody() {
		return body;
	}
}
