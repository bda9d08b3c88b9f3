package com.nd.commplatform.config;

import java.io.File;
import java.util.HashMap;

import android.os.Environment;

import com.nd.commplatform.account.AccountManager;

/**
 * The platform session: one static holder that the handshake, the login and pay requests write
 * and the packet builder, the facade and the pages read.
 */
public class SessionState {

	/** Session token from the handshake ("SessionId"); goes into bytes 0..31 of every packet. */
	public static String sessionId;
	public static boolean loggedIn;

	public static int appId;
	public static String appKey;
	public static String appName;

	public static boolean appFlag;
	public static boolean statusFlag;
	public static String optionValue;
	public static boolean featureEnabled;
	public static boolean debugMode;
	public static boolean versionUpdateDebug;
	/** debugUrl.xml on shared storage is read only after setDebugUrlDisabled(false) */
	public static boolean debugUrlDisabled = true;

	public static String uin;
	public static String userName;
	public static String nickName;
	public static String payUserName;
	public static String phoneNum;
	public static String lastUploadContactTime;
	public static String autoLoginSign;
	public static String checkSum;
	public static String photoCheckSum;
	public static String accountName;
	public static String platformId;
	public static String password;
	public static String secretKey;
	public static int maxUserCount;
	public static int userType;
	public static boolean hasSetPassword;
	public static boolean hasBoundAccount;
	public static boolean infoLoaded;

	public static String balance;
	public static String virtualBalance;
	public static String needCheckPayPassword;
	public static boolean hasPassword;
	/** order serial -> mapped result code of the pay order request */
	public static HashMap<String, String> orderStates = new HashMap<String, String>();

	public static int hasPhoneNum;
	public static String smsServerPhoneNum;
	public static String servicePhone;
	public static String serverTime;
	/** hex public key of the handshake */
	public static String publicKey;
	public static String dataDirectory;

	/** Clears what belongs to the logged-in user; app identity and settings stay. */
	public static void reset() {
		loggedIn = false;
		uin = null;
		userName = null;
		nickName = null;
		payUserName = null;
		phoneNum = null;
		lastUploadContactTime = null;
		autoLoginSign = null;
		checkSum = null;
		photoCheckSum = null;
		accountName = null;
		platformId = null;
		password = null;
		secretKey = null;
		userType = 0;
		hasSetPassword = false;
		hasBoundAccount = false;
		infoLoaded = false;
		balance = null;
		virtualBalance = null;
		needCheckPayPassword = null;
		hasPassword = false;
	}

	public static String getTempDirPath() {
		File root = Environment.getExternalStorageDirectory();
		return (root == null ? "/sdcard" : root.getPath()) + "/ndcommplatform/temp";
	}

	public static boolean isFriend(String uin) {
		return AccountManager.getInstance().isFriend(uin);
	}
}
