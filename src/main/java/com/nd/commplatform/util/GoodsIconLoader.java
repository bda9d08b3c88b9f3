/*
 * Lazily creates the one shared goods-icon loader; the synchronized getter keeps two threads from
 * each creating one.
 */
package com.nd.commplatform.util;

/**
 * Loader of the goods icons.
 */
public class GoodsIconLoader extends IconLoader {

	private static GoodsIconLoader instance;

	public static synchronized GoodsIconLoader getInstance() {
		if (instance == null) {
			instance = new GoodsIconLoader();
		}
		return instance;
	}
}
