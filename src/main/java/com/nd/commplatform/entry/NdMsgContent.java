package com.nd.commplatform.entry;

/**
 * Text of a message, system message or dynamic.
 */
public class NdMsgContent {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
