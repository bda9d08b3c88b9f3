package com.nd.commplatform.message.tag;

import android.content.Context;

import com.nd.commplatform.entry.NdTag;

import java.util.List;

/**
 * The message page that shows tag items: its tags, and the text an item leaves after it ran.
 */
public interface ItemHost {

	Context getContext();

	List<NdTag> getTags();

	void setText(String text);
}
