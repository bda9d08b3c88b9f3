package com.nd.commplatform.entry;

/**
 * The player's balance in the app's virtual currency, with that currency's description.
 */
public class NdVirtualCurrencyBalance {

	private NdVirtualCurrency currency;
	private double balance;

	public NdVirtualCurrency getCurrency() {
		return currency;
	}

	public void setCurrency(NdVirtualCurrency currency) {
		this.currency = currency;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}
}
