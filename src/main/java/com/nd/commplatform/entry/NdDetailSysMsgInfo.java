/*
 * Holds a system message's id with its title and body, each wrapped in NdMsgContent; fields stay
 * null until their setters run and are returned as stored.
 */
package com.nd.commplatform.entry;

/**
 * A system message in full: title and content.
 */
public class NdDetailSysMsgInfo {

	private String msgId;
	private NdMsgContent msgTitle;
	private NdMsgContent msgContent;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public NdMsgContent getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(NdMsgContent msgTitle) {
		this.msgTitle = msgTitle;
	}

	public NdMsgContent getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(NdMsgContent msgContent) {
		this.msgContent = msgContent;
	}
}
