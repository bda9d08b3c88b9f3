package com.lantenor.game.chapter;

/**
 * One row of data/challenge.csv: the chapter and stage whose map it uses, its time limit in
 * seconds (also the reference time of the rank) and its monsters as type/count pairs.
 */
public class Challenge {
	final ChallengeManager owner;

	public int id;
	public int chapter;
	public int stage;
	public int timeLimit;
	public int pairCount;
	public int[] types;
	public int[] counts;

	public Challenge(ChallengeManager owner) {
		this.owner = owner;
	}
}
