package com.lantenor.gamelog.pay.google;

/**
 * One order of a purchase state change. data is the signed JSON text of the whole change, which
 * the pay server verifies.
 */
public class PurchaseData {
	public final long nonce;
	public final String orderId;
	private final String data;

	PurchaseData(long nonce, String orderId, String data) {
		this.nonce = nonce;
		this.orderId = orderId;
		this.data = data;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return "PurchaseData [nonce=" + nonce + ", orderId=" + orderId + "]";
	}
}
