/*
 * Lazily created shared loader for app icons. Its synchronized getInstance creates only one
 * instance.
 */
package com.nd.commplatform.util;

/**
 * Loader of the app icons.
 */
public class AppIconLoader extends IconLoader {

	private static AppIconLoader instance;

	public static synchronized AppIconLoader getInstance() {
		if (instance == null) {
			instance = new AppIconLoader();
		}
		return instance;
	}
}
