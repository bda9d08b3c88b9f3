/*
 * Holder for one dynamic: each setter stores its value and each getter returns it as is, with no
 * checks, so unset fields read null, or 0 for type.
 */
package com.nd.commplatform.entry;

/**
 * One dynamic (activity message) of a user.
 */
public class DynamicInfo {

	private String msgId;
	private String uin;
	private String nickName;
	private String checksum;
	/**
	 * The text sits inside an NdMsgContent, so readers go through getMsgContent().getContent() and
	 * must allow for a null wrapper.
	 */
	private NdMsgContent msgContent;
	private int type;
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public NdMsgContent getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(NdMsgContent msgContent) {
		this.msgContent = msgContent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
