package com.nd.commplatform.entry;

/**
 * Answer to a friend request: the user asked and the server's result (1 = now friends).
 */
public class NdRequestAddFriendResult {

	private String uin;
	private int resultCode;

	public String getUin() {
		return uin;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
