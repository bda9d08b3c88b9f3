/*
 * Pairs a user message with an int type; both start unset (null and 0) and are stored as given.
 */
package com.nd.commplatform.entry;

/**
 * One friend activity message and its type.
 */
public class NdActivityMsgInfo {

	private NdUserMsgInfo userMsg;
	private int type;

	public NdUserMsgInfo getUserMsg() {
		return userMsg;
	}

	public void setUserMsg(NdUserMsgInfo userMsg) {
		this.userMsg = userMsg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
