/*
 * Holds one friend for the sectioned friend list. uin, nickname and remark are fixed at
 * construction; emotion and checksum start null and are set afterwards.
 */
package com.nd.commplatform.model;

/**
 * A friend in the sectioned friend list: uin, nickname and the remark the user gave.
 */
public class FriendInfo {

	private final String uin;
	private final String nickName;
	private final String remarkName;

	public FriendInfo(String uin, String nickName, String remarkName) {
		this.uin = uin;
		this.nickName = nickName;
		this.remarkName = remarkName;
	}

	public String getUin() {
		return uin;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRemarkName() {
		return remarkName;
	}

	/**
	 * These two fields are mutable, unlike the three above, and stay null until set.
	 */
	private String emotion;
	private String checkSum;

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
}
