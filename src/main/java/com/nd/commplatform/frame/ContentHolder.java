/*
 * Pairs a type code with the page built for it and an int status. A new holder starts at STATUS_1,
 * and setStatus accepts any int without checking it against the three STATUS constants.
 */
package com.nd.commplatform.frame;

import com.nd.commplatform.widget.NdFrameInnerContent;

class ContentHolder {

	protected int type;

	protected NdFrameInnerContent content;
	
	protected int status;
	
	public static final int STATUS_0 = 0;
	
	public static final int STATUS_1 = 1;
	
	public static final int STATUS_2 = 2;
	
	public ContentHolder(int type, NdFrameInnerContent content) {
		this.type = type;
		this.content = content;
		this.status = STATUS_1;
	}
	
	public NdFrameInnerContent getContent() {
		return content;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getType() {
		return type;
	}
	
	public int getStatus() {
		return status;
	}
	
}
