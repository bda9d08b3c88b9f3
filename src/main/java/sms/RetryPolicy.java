/*
 * Holds how many times a failed SMS send is retried and the delay in milliseconds before each
 * retry. The defaults are 3 retries spaced 3000 ms apart.
 */
package sms;

public final class RetryPolicy {

	private static final Long defaultTimeout = 3000L;
	private static final Integer defaultRetries = 3;

	private Long timeout;
	private Integer retries;

	public RetryPolicy() {
		timeout = defaultTimeout;
		retries = defaultRetries;
	}

	public final Long getTimeout() {
		return timeout;
	}

	public final void setRetries(final Integer retries) {
		this.retries = retries;
	}

	public final void setTimeout(final Long timeout) {
		this.timeout = timeout;
	}

	public final Integer getRetries() {
		return retries;
	}
}
