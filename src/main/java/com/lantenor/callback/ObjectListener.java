/*
 * Callback that receives the StoryView chosen when a selection is made.
 */
package com.lantenor.callback;

import com.lantenor.ui.StoryView;

public interface ObjectListener {
	public void onSelect(StoryView obj);
}
