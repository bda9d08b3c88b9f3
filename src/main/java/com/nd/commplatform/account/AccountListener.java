package com.nd.commplatform.account;

import java.util.List;

/**
 * Told when the accounts stored on this device change.
 */
public interface AccountListener {
	void update(AccountManager manager, List<Account> accounts);
}
