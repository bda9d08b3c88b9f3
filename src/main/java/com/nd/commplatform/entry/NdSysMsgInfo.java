/*
 * Holds one system message with the sending app's id, name and icon checksum in NdBaseAppInfo and
 * the text in NdMsgContent; values are stored and returned as given.
 */
package com.nd.commplatform.entry;

/**
 * One system message, with the app that sent it.
 */
public class NdSysMsgInfo {

	private String msgId;
	private NdBaseAppInfo appInfo;
	private NdMsgContent msgContent;
	private String sendTime;
	/**
	 * Defaults to false, so an unset message reads the same as one explicitly set false.
	 */
	private boolean status;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public NdBaseAppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(NdBaseAppInfo appInfo) {
		this.appInfo = appInfo;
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

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
