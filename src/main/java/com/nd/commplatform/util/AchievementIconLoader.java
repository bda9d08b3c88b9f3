/*
 * Lazily created shared loader for achievement icons. getInstance is synchronized, so concurrent
 * first calls still create only one instance.
 */
package com.nd.commplatform.util;

/**
 * Loader of the achievement icons.
 */
public class AchievementIconLoader extends IconLoader {

	private static AchievementIconLoader instance;

	public static synchronized AchievementIconLoader getInstance() {
		if (instance == null) {
			instance = new AchievementIconLoader();
		}
		return instance;
	}
}
