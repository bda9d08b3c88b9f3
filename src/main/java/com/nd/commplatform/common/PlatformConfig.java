package com.nd.commplatform.common;

import com.nd.commplatform.NdMiscCallbackListener;

/**
 * Display and page settings of the platform UI (written by CommPlatform, read by the two
 * platform activities and the web pages).
 */
public class PlatformConfig {

	/** 0 portrait, 1 landscape, other values follow the sensor */
	public static int screenOrientation;
	public static NdMiscCallbackListener.OnPlatformBackground platformListener;
	/** user-center page; the session id is appended */
	public static String webPageUrl;

	public static String actAppCenterUrl;
	public static String actBbsUrl;
	public static String actSecretSetUrl;
	public static String actSecretFindUrl;
}
