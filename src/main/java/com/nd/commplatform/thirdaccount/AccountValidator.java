/*
 * Returns a code that tells whether an account name is usable, checking emptiness first, then
 * length, then each character.
 */
package com.nd.commplatform.thirdaccount;

/**
 * Checks an account name before registering: 4 to 70 characters out of letters, digits, '_',
 * '@', '.' and '-'.
 */
class AccountValidator {

	static final int VALID = 0;
	static final int EMPTY = 1;
	static final int BAD_LENGTH = 2;
	static final int BAD_CHARACTER = 3;

	static int checkAccount(String account) {
		// Null and "" both give EMPTY, before the length rule could call them BAD_LENGTH.
		if (account == null || account.length() == 0) {
			return EMPTY;
		}
		if (account.length() < 4 || account.length() > 70) {
			return BAD_LENGTH;
		}
		for (int i = 0; i < account.length(); ++i) {
			char c = account.charAt(i);
			// Only ASCII letters count, so "abc1é" passes the length check and then fails here
			// with BAD_CHARACTER.
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '_' || c == '@' || c == '.' || c == '-';
			if (!ok) {
				return BAD_CHARACTER;
			}
		}
		return VALID;
	}
}
