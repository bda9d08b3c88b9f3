package com.boku.mobile.api;

/**
 * Stand-in for the carrier-billing vendor's type (not the vendor's code): a payment's outcome.
 */
public interface TransactionStatus {

	String getResultCode();

	String getResultMessage();

	String getTransactionId();
}
