/*
 * Holds one message of a conversation as plain mutable fields; setters store values as given, and
 * every field stays null until its setter is called.
 */
package com.nd.commplatform.entry;

/**
 * One message of a conversation with a friend.
 */
public class NdTinyMsgInfo {

	private String msgId;
	private String uin;
	private NdMsgContent msgContent;
	/**
	 * Kept as the text it was set with; no time parsing happens here.
	 */
	private String sendTime;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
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
}
