/*
 * Lazily creates the one shared third-platform icon loader; the synchronized getter keeps two
 * threads from each creating one.
 */
package com.nd.commplatform.util;

/**
 * Loader of the third-platform icons.
 */
public class ThirdPlatformIconLoader extends IconLoader {

	private static ThirdPlatformIconLoader instance;

	public static synchronized ThirdPlatformIconLoader getInstance() {
		if (instance == null) {
			instance = new ThirdPlatformIconLoader();
		}
		return instance;
	}
}
