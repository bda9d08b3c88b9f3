/*
 * A plain mutable holder for one leaderboard upload; setters store values as given, so nothing
 * keeps highScore above lowScore or currentScore between the two.
 */
package com.nd.commplatform.entry;

/**
 * One score to upload to a leaderboard.
 */
public class NdUploadRankInfo {

	private String leaderBoardId;
	/**
	 * The three scores are long and stay 0 when their setters are never called.
	 */
	private long currentScore;
	private long highScore;
	private long lowScore;
	/**
	 * Null until setDisplayText is called.
	 */
	private String displayText;

	public String getLeaderBoardId() {
		return leaderBoardId;
	}

	public void setLeaderBoardId(String leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}

	public long getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(long currentScore) {
		this.currentScore = currentScore;
	}

	public long getHighScore() {
		return highScore;
	}

	public void setHighScore(long highScore) {
		this.highScore = highScore;
	}

	public long getLowScore() {
		return lowScore;
	}

	public void setLowScore(long lowScore) {
		this.lowScore = lowScore;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
}
