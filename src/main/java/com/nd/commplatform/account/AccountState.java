package com.nd.commplatform.account;

/**
 * Drops the account data a page loaded (balance, profile), so the next page loads it again.
 */
public class AccountState {

	public static void reset() {
		NdAccountManager manager = NdAccountManager.getInstance();
		manager.setBalanceInfo(null);
		manager.cacheUserInfo(null);
	}
}
