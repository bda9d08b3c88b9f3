/*
 * Lazily creates the one shared portrait-icon loader; the synchronized getter keeps two threads
 * from each creating one.
 */
package com.nd.commplatform.util;

/**
 * Loader of the portrait icons.
 */
public class PortraitIconLoader extends IconLoader {

	private static PortraitIconLoader instance;

	public static synchronized PortraitIconLoader getInstance() {
		if (instance == null) {
			instance = new PortraitIconLoader();
		}
		return instance;
	}
}
