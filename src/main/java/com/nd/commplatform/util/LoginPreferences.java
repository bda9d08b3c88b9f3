/*
 * Keeps the device's saved login in one private SharedPreferences file. Static setters write each
 * value at once with commit(), and static getters read it back; an instance's load() copies the
 * main values into fields as a snapshot. Every access goes through prefs(), which remembers the
 * last application context, so calls with a null context and the cache-version checks work only
 * after some call has passed a context. The password is also held in the static cachedValue, which
 * setPassword(), getPassword() and clear() keep in step.
 */
package com.nd.commplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login of this device: user name, password, remember and auto-login flags, auto-login
 * sign, device id and login type. Every setter writes through; commit() and save() are kept for
 * the callers that batch their writes.
 */
public class LoginPreferences {

	private static final String PREFS = "nd_core_login";
	private static final String USER_NAME = "user_name";
	private static final String PASSWORD = "password";
	private static final String DEVICE_ID = "device_id";
	private static final String AUTO_LOGIN = "auto_login";
	private static final String SAVE_PASSWORD = "save_password";
	private static final String REMEMBER_USER = "remember_user";
	private static final String AUTO_LOGIN_SIGN = "auto_login_sign";
	private static final String LOGGED_IN = "logged_in";
	private static final String LOGIN_TYPE = "login_type";
	private static final String CACHE_VERSION = "cache_version";
	/** disk caches written by an older cache layout are cleared once */
	private static final int CURRENT_CACHE_VERSION = 1;

	/** the saved password as last read or written */
	public static String cachedValue;

	/**
	 * Shared by all calls; the first call with a non-null context sets it, and each later one
	 * replaces it.
	 */
	private static Context appContext;

	private final Context context;
	private String userName;
	private String password;
	private String deviceId;
	private boolean autoLogin;
	private boolean savePassword;

	/** A record of the saved login; a null context uses the one the store last saw. */
	public LoginPreferences(Context context) {
		this.context = context;
	}

	public boolean load() {
		SharedPreferences sp = prefs(context);
		// Returns false without touching the fields when no user name is saved, so a record of an
		// empty store keeps its defaults.
		if (sp == null || sp.getString(USER_NAME, null) == null) {
			return false;
		}
		userName = sp.getString(USER_NAME, null);
		password = sp.getString(PASSWORD, null);
		deviceId = sp.getString(DEVICE_ID, null);
		autoLogin = sp.getBoolean(AUTO_LOGIN, false);
		savePassword = sp.getBoolean(SAVE_PASSWORD, false);
		return true;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	/**
	 * A null ctx falls back to the context given to the constructor; a null type removes the saved
	 * type.
	 */
	public void saveLoginType(Context ctx, String type) {
		putString(ctx != null ? ctx : context, LOGIN_TYPE, type);
	}

	private static synchronized SharedPreferences prefs(Context ctx) {
		if (ctx != null) {
			// The application context is held rather than an activity, falling back to ctx itself
			// when it has none.
			appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		}
		return appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void putString(Context ctx, String key, String value) {
		SharedPreferences sp = prefs(ctx);
		if (sp != null) {
			// Writing null removes the key, so a later read gives null, as for a value never
			// written.
			if (value == null) {
				sp.edit().remove(key).commit();
			} else {
				sp.edit().putString(key, value).commit();
			}
		}
	}

	private static void putBoolean(Context ctx, String key, boolean value) {
		SharedPreferences sp = prefs(ctx);
		if (sp != null) {
			sp.edit().putBoolean(key, value).commit();
		}
	}

	private static String getString(Context ctx, String key) {
		SharedPreferences sp = prefs(ctx);
		return sp == null ? null : sp.getString(key, null);
	}

	private static boolean getBoolean(Context ctx, String key) {
		SharedPreferences sp = prefs(ctx);
		// An absent key reads as false, just like a missing store.
		return sp != null && sp.getBoolean(key, false);
	}

	// ---- reads

	public static String getUserName(Context ctx) {
		return getString(ctx, USER_NAME);
	}

	public static String getPassword(Context ctx) {
		// The store is read only while nothing is cached; after setPassword() or the first read,
		// later calls return the held value until clear() resets it.
		if (cachedValue == null) {
			cachedValue = getString(ctx, PASSWORD);
		}
		return cachedValue;
	}

	public static String getSavedPassword(Context ctx) {
		return getPassword(ctx);
	}

	public static String getDeviceId(Context ctx) {
		return getString(ctx, DEVICE_ID);
	}

	public static boolean isAutoLogin(Context ctx) {
		return getBoolean(ctx, AUTO_LOGIN);
	}

	public static boolean isSavePassword(Context ctx) {
		return getBoolean(ctx, SAVE_PASSWORD);
	}

	// ---- writes

	public static void saveUser(Context ctx, String userName) {
		putString(ctx, USER_NAME, userName);
	}

	public static void setUserName(Context ctx, String userName) {
		saveUser(ctx, userName);
	}

	public static void setAccountName(Context ctx, String userName) {
		saveUser(ctx, userName);
	}

	public static void setAccount(Context ctx, String userName) {
		saveUser(ctx, userName);
	}

	public static void setPassword(Context ctx, String password) {
		cachedValue = password;
		putString(ctx, PASSWORD, password);
	}

	public static void saveDeviceId(Context ctx, String deviceId) {
		putString(ctx, DEVICE_ID, deviceId);
	}

	public static void setDeviceId(Context ctx, String deviceId) {
		saveDeviceId(ctx, deviceId);
	}

	public static void setAutoLogin(Context ctx, boolean autoLogin) {
		putBoolean(ctx, AUTO_LOGIN, autoLogin);
	}

	public static void clearAutoLogin(Context ctx) {
		setAutoLogin(ctx, false);
	}

	public static void saveRememberPassword(Context ctx, boolean remember) {
		putBoolean(ctx, SAVE_PASSWORD, remember);
	}

	public static void setRememberPassword(Context ctx, boolean remember) {
		saveRememberPassword(ctx, remember);
	}

	public static void setPasswordSaved(Context ctx, boolean remember) {
		saveRememberPassword(ctx, remember);
	}

	public static void saveRememberUser(Context ctx, boolean remember) {
		putBoolean(ctx, REMEMBER_USER, remember);
	}

	public static void saveAutoLoginSign(Context ctx, String sign) {
		putString(ctx, AUTO_LOGIN_SIGN, sign);
	}

	public static void setAutoLoginSign(Context ctx, String sign) {
		saveAutoLoginSign(ctx, sign);
	}

	public static void setLoggedIn(Context ctx, boolean loggedIn) {
		putBoolean(ctx, LOGGED_IN, loggedIn);
	}

	/** Writes are already stored; kept for the callers that end a batch with it. */
	public static void commit(Context ctx) {
		// Only refreshes the remembered context, since every setter has already committed.
		prefs(ctx);
	}

	public static void save(Context ctx) {
		commit(ctx);
	}

	/** Forgets the saved login (the device id stays). */
	public static void clear(Context ctx) {
		SharedPreferences sp = prefs(ctx);
		// Dropped even when no store is reachable, so the next getPassword() reads from the store
		// again.
		cachedValue = null;
		if (sp != null) {
			// DEVICE_ID, LOGIN_TYPE and CACHE_VERSION are not removed.
			sp.edit().remove(USER_NAME).remove(PASSWORD).remove(AUTO_LOGIN).remove(SAVE_PASSWORD)
					.remove(REMEMBER_USER).remove(AUTO_LOGIN_SIGN).remove(LOGGED_IN).commit();
		}
	}

	// ---- disk caches

	public static boolean needsCacheClear() {
		SharedPreferences sp = prefs(null);
		// An absent version reads as 0, which differs from 1, so a store without the key reports
		// true until markCacheCleared() writes 1; with no context seen yet, prefs(null) gives null
		// and the answer is false.
		return sp != null && sp.getInt(CACHE_VERSION, 0) != CURRENT_CACHE_VERSION;
	}

	public static void markCacheCleared() {
		SharedPreferences sp = prefs(null);
		if (sp != null) {
			sp.edit().putInt(CACHE_VERSION, CURRENT_CACHE_VERSION).commit();
		}
	}
}
