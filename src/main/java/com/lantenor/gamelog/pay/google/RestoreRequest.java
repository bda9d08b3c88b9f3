package com.lantenor.gamelog.pay.google;

/**
 * A request to restore the purchases of the user.
 */
public class RestoreRequest {
	public final long nonce;

	RestoreRequest(long nonce) {
		this.nonce = nonce;
	}

	@Override
	public String toString() {
		return "RestoreRequest [nonce=" + nonce + "]";
	}
}
