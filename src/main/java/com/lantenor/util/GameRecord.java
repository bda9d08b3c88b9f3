package com.lantenor.util;

/**
 * Statistics of the running game: gold earned from kills, gold spent on chests, and kills.
 * The gold itself lives in World; this only counts.
 */
public class GameRecord {
	private static GameRecord instance = null;

	public int goldEarned;
	public int goldSpent;
	public int kills;

	public static GameRecord getInstance() {
		if (instance == null) {
			instance = new GameRecord();
		}
		return instance;
	}

	public void addGold(int gold) {
		goldEarned += gold;
	}

	public void deduct(int gold) {
		goldSpent += gold;
	}

	public void addKill() {
		kills++;
	}

	public void reset() {
		goldEarned = 0;
		goldSpent = 0;
		kills = 0;
	}
}
