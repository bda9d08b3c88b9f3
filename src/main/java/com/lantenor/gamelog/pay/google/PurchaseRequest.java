package com.lantenor.gamelog.pay.google;

/**
 * A purchase sent to the Market.
 */
public class PurchaseRequest {
	public final String productId;

	PurchaseRequest(String productId) {
		this.productId = productId;
	}

	@Override
	public String toString() {
		return "PurchaseRequest [productId=" + productId + "]";
	}
}
