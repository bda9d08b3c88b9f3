/*
 * Keeps an in-memory list of accounts, mirrored in a private preferences file keyed by name with
 * the uin as value. The first put loads the file. Each put then moves its account to the front and
 * writes the change through. Until something loads the file, reads see only what is in memory.
 */
package com.nd.commplatform.account;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Accounts that logged in on this device (name and uin), kept in the preferences.
 */
public class AccountRepository {

	private static final String PREFS = "nd_core_accounts";
	private static AccountRepository instance;

	private final ArrayList<Account> accounts = new ArrayList<Account>();
	private Context context;

	public static synchronized AccountRepository getInstance() {
		if (instance == null) {
			instance = new AccountRepository();
		}
		return instance;
	}

	synchronized void load(Context ctx) {
		// Loads only once. Later calls do nothing until clear resets the context, and a null ctx
		// leaves the file unloaded.
		if (context != null || ctx == null) {
			return;
		}
		// The application context is kept when there is one, so the singleton does not hold on to
		// an Activity.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (String key : sp.getAll().keySet()) {
			// The list follows the iteration order of the preferences map, not login order. Only
			// later puts put the newest account first.
			accounts.add(new Account(key, sp.getString(key, null)));
		}
	}

	synchronized void put(Context ctx, String name, String uin) {
		load(ctx);
		if (name == null) {
			return;
		}
		// Removing any entry with the same name first keeps names unique. For example, logging in
		// again as "a" moves "a" to index 0 with its new uin.
		removeLocal(name);
		accounts.add(0, new Account(name, uin));
		// With no context, meaning a null ctx before any load, the account is kept in memory only.
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(name, uin).commit();
		}
	}

	private boolean removeLocal(String name) {
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).getName().equals(name)) {
				accounts.remove(i);
				return true;
			}
		}
		return false;
	}

	public synchronized Account getAccount(String name) {
		for (Account a : accounts) {
			if (a.getName().equals(name)) {
				return a;
			}
		}
		return null;
	}

	public synchronized boolean removeAccount(String name) {
		// A null name or an unknown name changes nothing and returns false.
		boolean removed = name != null && removeLocal(name);
		if (removed && context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(name).commit();
		}
		return removed;
	}

	public synchronized int getAccountCount() {
		return accounts.size();
	}

	public synchronized List<Account> getAccounts() {
		return new ArrayList<Account>(accounts);
	}

	public synchronized boolean hasAccounts() {
		return !accounts.isEmpty();
	}

	/**
	 * Drops only the memory copy. The preferences file stays, and the next put reloads it and
	 * merges it with that put.
	 */
	synchronized void clear() {
		accounts.clear();
		context = null;
	}
}
