/*
 * Singleton that tracks the current uin and a friend map for it. saveUin records a login in
 * AccountRepository and then notifies the listeners. Saving a different non-null uin, or calling
 * clearCurrentAccount, empties the friend map.
 */
package com.nd.commplatform.account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.Context;

import com.nd.commplatform.config.SessionState;

/**
 * The current account: stores it after a login, keeps the friend cache and tells the
 * account listeners.
 */
public class AccountManager {

	private static AccountManager instance;

	private final ArrayList<AccountListener> listeners = new ArrayList<AccountListener>();
	/** friend uin -> remark (null when none) */
	private final HashMap<String, String> friends = new HashMap<String, String>();
	private String currentUin;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/** Stores the logged-in account on this device and tells the listeners. */
	public void save(Context context, String uin) {
		// Only delegates, so save and saveUin behave the same.
		saveUin(context, uin);
	}

	public void saveUin(Context context, String uin) {
		List<AccountListener> copy;
		synchronized (this) {
			// Saving a null uin keeps the friends, and so does saving the current uin again. A
			// different uin clears them first.
			if (uin != null && !uin.equals(currentUin)) {
				friends.clear();
			}
			currentUin = uin;
			// The repository is keyed by user name, falling back to the account name. When both
			// are null, put stores nothing, but the listeners are still told.
			String name = SessionState.userName != null ? SessionState.userName : SessionState.accountName;
			AccountRepository.getInstance().put(context, name, uin);
			// Listeners are copied under the lock and called outside it, so a listener may add or
			// remove listeners, or call back into this manager, without a
			// ConcurrentModificationException.
			copy = new ArrayList<AccountListener>(listeners);
		}
		List<Account> accounts = AccountRepository.getInstance().getAccounts();
		for (AccountListener l : copy) {
			l.update(this, accounts);
		}
	}

	public synchronized void clearCurrentAccount() {
		currentUin = null;
		friends.clear();
	}

	public synchronized void addListener(AccountListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(AccountListener listener) {
		listeners.remove(listener);
	}

	public synchronized void addFriend(Context context, String uin) {
		if (uin != null && !friends.containsKey(uin)) {
			// A known friend keeps its remark, and a new one starts with a null remark.
			friends.put(uin, null);
		}
	}

	public synchronized void removeFriend(String uin) {
		friends.remove(uin);
	}

	public synchronized void updateFriendRemark(String uin, String remark) {
		// Unlike addFriend, this also adds a uin that is not yet a friend, and it can reset a
		// remark to null.
		if (uin != null) {
			friends.put(uin, remark);
		}
	}

	public synchronized boolean isFriend(String uin) {
		return uin != null && friends.containsKey(uin);
	}

	public synchronized String getFriendRemark(String uin) {
		// A null result means either no such friend or a friend without a remark; isFriend tells
		// the two apart.
		return friends.get(uin);
	}

	synchronized void clearFriends() {
		friends.clear();
	}
}
