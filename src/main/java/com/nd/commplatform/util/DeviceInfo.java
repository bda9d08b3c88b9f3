/*
 * Supplies device and app facts for requests, plus key bytes and a byte mask applied to request
 * bodies. The first non-null context seen by prefs is kept statically, and methods without a
 * context rely on it. The device id is cached in a static field until reset. When ANDROID_ID is
 * missing it falls back to a random id stored in the preferences file. The public key is held in
 * SessionState and mirrored to that same file.
 */
package com.nd.commplatform.util;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nd.common.crypto.CryptoHelper;
import com.nd.commplatform.config.SessionState;

/**
 * Device facts the requests send (ids, screen, versions) and the keys of the packet encodings:
 * mode 1 masks the body with PROTOCOL_MASK, mode 2 encrypts it with CryptoHelper under PROTOCOL_KEY.
 */
public class DeviceInfo {

	/** mode 2 body key, shared with the platform server */
	public static final String PROTOCOL_KEY = "nd-core-protocol";
	/** mode 1 body mask, shared with the platform server */
	public static final String PROTOCOL_MASK = "nd-mask";

	/**
	 * Preferences file holding the fallback device id and the public key.
	 */
	private static final String PREFS = "nd_core_device";
	/** SDK platform value sent to the server (Android) */
	private static final int PLATFORM_VERSION = 4;

	/**
	 * Set by prefs. getImei() and getDeviceId read it, so they return less until some call has
	 * passed a context.
	 */
	private static Context appContext;
	private static String deviceId;

	/**
	 * Prefers the application context over the one given. Returns null only while no context has
	 * ever been passed in.
	 */
	private static SharedPreferences prefs(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Every key and the mask are the UTF-8 bytes of their strings.
	 */
	public static byte[] getKey() {
		return bytes(PROTOCOL_KEY);
	}

	/** Mode 1: XOR with the mask (its own inverse). */
	public static byte[] encode(byte[] data) {
		if (data == null) {
			return null;
		}
		// The mask repeats over the data: byte i uses mask byte i modulo the mask length, so with
		// a 3-byte mask data byte 4 uses mask byte 1. The output always has the input's length.
		byte[] mask = bytes(PROTOCOL_MASK);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ mask[i % mask.length]);
		}
		return out;
	}

	/** Mode 4: encrypted under the device's sign key. */
	public static byte[] encrypt(byte[] data, Context context) throws Exception {
		// The key is getSignKey's package-name bytes. Any CryptoHelper failure propagates to the
		// caller.
		return new CryptoHelper(getSignKey(context)).encrypt(data);
	}

	/** Key that encrypts the app key in the handshake: the app id. */
	public static byte[] getAppKeyBytes() {
		// The app id is first turned into decimal text; for example, app id 100 gives the three
		// bytes of "100".
		return bytes(String.valueOf(SessionState.appId));
	}

	/** Key of the handshake signature: the package name. */
	public static byte[] getSignKey(Context context) {
		// A null context yields a zero-length key instead of throwing.
		return bytes(context == null ? "" : context.getPackageName());
	}

	public static synchronized String getDeviceId(Context context) {
		// Once set, the id is returned without lookups until reset clears it.
		if (deviceId != null) {
			return deviceId;
		}
		// prefs is called before reading ANDROID_ID because it is what sets appContext from this
		// context.
		SharedPreferences sp = prefs(context);
		String id = null;
		if (appContext != null) {
			id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Fallback when ANDROID_ID is null or empty. It reuses the stored id, or else makes a
		// 32-character hex UUID without dashes and commits it, so the id survives restarts.
		if (id == null || id.length() == 0) {
			id = sp == null ? null : sp.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				if (sp != null) {
					sp.edit().putString("device_id", id).commit();
				}
			}
		}
		// id is never null here, since the last fallback always generates one. Without preferences
		// that id is not stored, so a new one appears after reset.
		deviceId = id;
		return id;
	}

	public static String getImei() {
		return getImei(appContext);
	}

	public static String getImei(Context context) {
		if (context == null) {
			return "";
		}
		// A null id, a missing service or any exception, such as a lacking permission, all give an
		// empty string.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		if (context == null) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static int getPlatformVersion() {
		return PLATFORM_VERSION;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getPublicKey(Context context) {
		SharedPreferences sp = prefs(context);
		// Loads from preferences only while SessionState has no key, so a key already in memory
		// wins.
		if (SessionState.publicKey == null && sp != null) {
			SessionState.publicKey = sp.getString("public_key", null);
		}
		return SessionState.publicKey;
	}

	public static void setPublicKey(Context context, String key) {
		// Memory is updated first. The stored copy is written only once a context has been seen.
		SessionState.publicKey = key;
		SharedPreferences sp = prefs(context);
		if (sp != null) {
			sp.edit().putString("public_key", key).commit();
		}
	}

	public static void savePublicKey(Context context, String key) {
		setPublicKey(context, key);
	}

	public static String getStoredPassword(Context context) {
		return LoginPreferences.getPassword(context);
	}

	/**
	 * True only when a SIM is in the ready state. Any exception counts as not ready.
	 */
	public static boolean isSimReady(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}

	public static void sendSms(String number, String text, Context context) {
		try {
			// Sent as one message with no sent or delivery intents, so failures after hand-off are
			// not reported. Exceptions here are only logged.
			SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
		} catch (Exception e) {
			Logger.error("DeviceInfo", "sms not sent: " + e, context);
		}
	}

	public static Bitmap toBitmap(byte[] data) {
		// Null or empty data returns null without calling BitmapFactory.
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap decodeBitmap(byte[] data) {
		return toBitmap(data);
	}

	/**
	 * Clears only the cached device id. appContext and the public key are kept.
	 */
	public static synchronized void reset() {
		deviceId = null;
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
	}
}
