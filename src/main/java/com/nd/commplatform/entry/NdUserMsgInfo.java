/*
 * A plain mutable holder for one row of the user message list; every setter stores its argument as
 * given, and the reference fields stay null until set.
 */
package com.nd.commplatform.entry;

/**
 * One entry of the user message list: the sender, the last message and the count of new ones.
 */
public class NdUserMsgInfo {

	private String msgId;
	private NdBaseUserInfo userInfo;
	private NdMsgContent msgContent;
	private String sendTime;
	/**
	 * Defaults to 0; nothing here keeps it from going negative.
	 */
	private int newCount;
	/**
	 * Defaults to false; isStatus and setStatus read and write it with no other effect.
	 */
	private boolean status;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public NdBaseUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(NdBaseUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public NdMsgContent getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(NdMsgContent msgContent) {
		this.msgContent = msgContent;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
