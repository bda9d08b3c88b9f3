package com.nd.commplatform.frame;

/**
 * Set while the user is away recharging, so a page shown again knows that balances may have
 * changed.
 */
public class LoadingState {

	private static boolean pending;

	public static synchronized void setPending() {
		pending = true;
	}

	public static synchronized boolean isPending() {
		return pending;
	}

	public static synchronized void clear() {
		pending = false;
	}
}
