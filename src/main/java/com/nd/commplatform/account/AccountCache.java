package com.nd.commplatform.account;

/**
 * In-memory caches of the account data (device accounts, friends); cleared with the disk caches.
 */
public class AccountCache {

	public static void clear() {
		AccountRepository.getInstance().clear();
		AccountManager.getInstance().clearFriends();
	}
}
