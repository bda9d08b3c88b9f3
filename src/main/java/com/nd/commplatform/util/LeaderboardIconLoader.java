/*
 * Lazily creates the one shared leaderboard-icon loader; the synchronized getter keeps two threads
 * from each creating one.
 */
package com.nd.commplatform.util;

/**
 * Loader of the leaderboard icons.
 */
public class LeaderboardIconLoader extends IconLoader {

	private static LeaderboardIconLoader instance;

	public static synchronized LeaderboardIconLoader getInstance() {
		if (instance == null) {
			instance = new LeaderboardIconLoader();
		}
		return instance;
	}
}
