/*
 * Singleton cache of the logged-in user's data, with each field read and written under the
 * instance lock. queryBalance and loadUserInfo fetch through PlatformFacade, cache a successful
 * result, and then pass the reply to the caller's listener unless that listener reports itself
 * destroyed. clear resets every field and the set of messages already shown.
 */
package com.nd.commplatform.account;

import java.util.HashSet;
import java.util.List;

import android.content.Context;

import com.nd.commplatform.CommPlatform;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;

/**
 * Data of the logged-in user that the pages share: balances, currency, the user's profile, the
 * third-party account and the messages already shown. Cleared at login and logout.
 */
public class NdAccountManager {

	private static NdAccountManager instance;

	private NdVirtualCurrency currency;
	private NdVirtualCurrencyBalance balanceInfo;
	/**
	 * Kept apart from balanceInfo: setBalance and clear write it, and queryBalance never touches
	 * it.
	 */
	private Double balance;
	private NdUserInfo currentUser;
	private NdThirdAccountTypeInfo thirdAccountInfo;
	/**
	 * Texts that consumeMessage has seen. The set grows until clear.
	 */
	private final HashSet<String> shownMessages = new HashSet<String>();

	public static synchronized NdAccountManager getInstance() {
		if (instance == null) {
			instance = new NdAccountManager();
		}
		return instance;
	}

	public synchronized void clear() {
		currency = null;
		balanceInfo = null;
		balance = null;
		currentUser = null;
		thirdAccountInfo = null;
		shownMessages.clear();
	}

	public synchronized void setCurrency(NdVirtualCurrency currency) {
		this.currency = currency;
	}

	public synchronized NdVirtualCurrency getCurrency() {
		return currency;
	}

	public synchronized void setBalanceInfo(NdVirtualCurrencyBalance balanceInfo) {
		this.balanceInfo = balanceInfo;
	}

	public synchronized NdVirtualCurrencyBalance getBalanceInfo() {
		return balanceInfo;
	}

	/**
	 * Both this and getCachedBalance return the same cached object as getBalanceInfo.
	 */
	public NdVirtualCurrencyBalance getVirtualCurrencyBalance() {
		return getBalanceInfo();
	}

	public NdVirtualCurrencyBalance getCachedBalance() {
		return getBalanceInfo();
	}

	/** 91-bean balance from the last balance request */
	public synchronized void setBalance(Double balance) {
		this.balance = balance;
	}

	public synchronized Double getBalance() {
		return balance;
	}

	/** Virtual currency balance: the cached one unless forced or none is cached. */
	public void queryBalance(Context context, final NdCallbackListener<NdVirtualCurrencyBalance> listener,
			boolean force) {
		// The lock is not held across the request, so two forced queries at the same time both
		// reach the server, and whichever reply arrives last is left cached.
		NdVirtualCurrencyBalance cached = getBalanceInfo();
		// For example, with force false and a balance cached, the listener is answered at once
		// with status 0 and no request is made. With force true, the server is always asked.
		if (!force && cached != null) {
			if (listener != null && !listener.isDestroy()) {
				listener.callback(0, cached);
			}
			return;
		}
		PlatformFacade.getInstance().getCurrencyBalance(context, new NdCallbackListener<NdVirtualCurrencyBalance>() {
			@Override
			public void callback(int status, NdVirtualCurrencyBalance data) {
				// A failed or empty reply leaves the old cache in place, but it is still passed on
				// with its status.
				if (status == 0 && data != null) {
					setBalanceInfo(data);
				}
				// A destroyed listener gets no answer, but the cache is updated either way.
				if (listener != null && !listener.isDestroy()) {
					listener.callback(status, data);
				}
			}
		});
	}

	/** True when the message was shown before (it is then not shown again). */
	public synchronized boolean consumeMessage(String message) {
		// A null message counts as already shown.
		if (message == null) {
			return true;
		}
		// HashSet.add returns false for a duplicate, so the first call with a given text returns
		// false and every later call returns true until clear.
		return !shownMessages.add(message);
	}

	public void requestLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener,
			boolean displayAccount) {
		CommPlatform.getInstance().login(context, displayAccount, listener);
	}

	public synchronized void setThirdAccountInfo(NdThirdAccountTypeInfo info) {
		thirdAccountInfo = info;
	}

	public synchronized NdThirdAccountTypeInfo getThirdAccountInfo() {
		return thirdAccountInfo;
	}

	public synchronized NdUserInfo getCurrentUser() {
		return currentUser;
	}

	public synchronized void cacheUserInfo(NdUserInfo info) {
		currentUser = info;
	}

	/** Loads the logged-in user's profile (name, age, photo) and caches it. */
	public void loadUserInfo(final NdCallbackListener<NdUserInfo> listener, Context context) {
		// Reads SessionState.uin when the call is made, so it loads whoever is logged in at that
		// moment.
		PlatformFacade.getInstance().getUserInfo(SessionState.uin, 7, context, new NdCallbackListener<NdUserInfo>() {
			@Override
			public void callback(int status, NdUserInfo data) {
				if (status == 0 && data != null) {
					cacheUserInfo(data);
				}
				if (listener != null && !listener.isDestroy()) {
					listener.callback(status, data);
				}
			}
		});
	}

	public void loadModuleSwitches(Context context, NdCallbackListener<List<NdModuleSwitchInfo>> listener) {
		// The listener goes straight to the facade, so nothing is cached here and destroyed
		// listeners are not filtered.
		PlatformFacade.getInstance().getModuleSwitches(SessionState.appId, context, listener);
	}
}
