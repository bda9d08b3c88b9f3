package com.nd.commplatform.config;

import android.content.Context;

/**
 * Addresses of the platform. They come from the setting nd_core_server_url (res/values/nd_core_config.xml);
 * the server routes every packet by the command id in its header, so all API fields point at one endpoint.
 * Web page fields stay assignable (debugUrl.xml overrides them).
 */
public class ServerConfig {

	public static String serverUrl;
	public static String SERVER_URL;
	public static String url;
	public static String URL;
	public static String baseUrl;
	public static String GATEWAY_URL;
	public static String SERVICE_URL;
	public static String USER_SERVER_URL;
	public static String loginUrl;
	public static String friendUrl;
	public static String achievementUrl;
	public static String contentPostUrl;
	public static String thirdPlatformUserListUrl;

	public static String paymentUrl;
	public static String PAY_SERVER_URL;
	public static String PAY_URL;
	public static String balanceUrl;
	public static String cardPayUrl;
	public static String ORDER_STATUS_URL;
	public static String PAY_FOR_ANOTHER_URL;

	public static String userCenterUrl;
	public static String payUrl;
	public static String payTestUrl;
	public static String rechargeUrl;
	public static String forgotPasswordUrl;
	public static String messageUrl;
	public static String webRechargeUrl;
	public static String rankUrl;
	public static String shopUrl;
	public static String analystUrl;
	public static String virtualPayUrl;
	public static String customVirtualPayUrl;
	public static String PAGE_URL;
	public static String ACTION_URL_PREFIX;

	private static String root;

	/**
	 * Reads the server address from the setting: the string resource nd_core_server_url, unless the
	 * process has a system property of that name (the local stand-in server sets it when it runs on
	 * another port).
	 */
	public static synchronized void init(Context context) {
		String value = System.getProperty("nd_core_server_url");
		if (value == null && context != null) {
			int id = context.getResources().getIdentifier("nd_core_server_url", "string", context.getPackageName());
			value = id == 0 ? null : context.getString(id);
		}
		if (value != null && !value.equals(root)) {
			setRoot(value);
		}
	}

	/** Points every address at the given server root, e.g. http://127.0.0.1:port */
	public static synchronized void setRoot(String server) {
		root = server;
		String api = server + "/api";
		String pay = server + "/pay";
		serverUrl = SERVER_URL = url = URL = baseUrl = GATEWAY_URL = SERVICE_URL = USER_SERVER_URL = api;
		loginUrl = friendUrl = achievementUrl = contentPostUrl = thirdPlatformUserListUrl = api;
		paymentUrl = PAY_SERVER_URL = PAY_URL = balanceUrl = cardPayUrl = ORDER_STATUS_URL = PAY_FOR_ANOTHER_URL = pay;
		String page = server + "/page/";
		userCenterUrl = page + "usercenter?SessionId=";
		com.nd.commplatform.common.PlatformConfig.webPageUrl = userCenterUrl;
		payUrl = page + "pay?SessionId=";
		payTestUrl = page + "paytest?SessionId=";
		rechargeUrl = page + "recharge?SessionId=";
		forgotPasswordUrl = page + "forgotpassword?SessionId=";
		messageUrl = page + "message?SessionId=";
		webRechargeUrl = page + "webrecharge?SessionId=";
		rankUrl = page + "rank?SessionId=";
		shopUrl = page + "shop?SessionId=";
		analystUrl = page + "analyst?SessionId=";
		virtualPayUrl = page + "virtualpay?SessionId=";
		customVirtualPayUrl = page + "customvirtualpay?SessionId=";
		PAGE_URL = page + "account?SessionId=";
		ACTION_URL_PREFIX = server + "/action/";
	}

	public static String getRoot() {
		return root;
	}
}
