package com.nd.commplatform.message.tag;

import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * An action link of a message (a tag of the message text), shown by the message page that hosts
 * it and run when tapped.
 */
public abstract class TagItem {

	protected ItemHost host;

	protected NdTag tag;

	public TagItem(ItemHost host, NdTag tag) {
		this.host = host;
		this.tag = tag;
	}

	public String getTitle() {
		return tag.getDisplayText();
	}

	public abstract void execute(NdFrameInnerContent content);
}
