package com.nd.commplatform.message.tag;

import com.nd.commplatform.entry.NdTag;

import java.util.List;

/**
 * A tag whose action is sent to the server as "cmdId|param1|param2..." (message tag request).
 */
public abstract class TagTextItem extends TagItem {

	protected String paramValue;

	private boolean loading;

	public TagTextItem(ItemHost host, NdTag tag) {
		super(host, tag);
	}

	/**
	 * Builds paramValue from the tag's command and params.
	 */
	protected void requestTags() {
		StringBuilder sb = new StringBuilder();
		sb.append(tag.getCmdId());
		List<String> params = tag.getParams();
		if (params != null) {
			for (String param : params) {
				sb.append('|').append(param);
			}
		}
		paramValue = sb.toString();
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
