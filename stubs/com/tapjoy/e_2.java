package com.tapjoy;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tapjoy connect class (obfuscated name): a(Context, key, secret) connects,
 * a() gives the connection, a(String) sets the user id, b() shows the offers (none here).
 */
public class e_2 {
	private static e_2 instance;
	private String userId;

	public static synchronized void a(Context context, String sdkKey, String sdkSecret) {
		if (context == null || sdkKey == null || sdkSecret == null) {
			throw new IllegalArgumentException("tapjoy: context, key and secret are needed");
		}
		if (instance == null) {
			instance = new e_2();
		}
	}

	public static synchronized e_2 a() {
		if (instance == null) {
			throw new IllegalStateException("tapjoy: not connected");
		}
		return instance;
	}

	public void a(String userId) {
		this.userId = userId;
	}

	public void b() {
		Log.i("tapjoy", "offer wall shown for " + userId);
	}
}
