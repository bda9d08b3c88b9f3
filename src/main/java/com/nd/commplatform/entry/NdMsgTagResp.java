package com.nd.commplatform.entry;

/**
 * Reply to a message tag command: the server's error code ("0" = done) and text.
 */
public class NdMsgTagResp {

	private String errorCode;
	private String errorText;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
}
