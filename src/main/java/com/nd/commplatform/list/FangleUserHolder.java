/*
 * Fills an activity feed row through its callbacks: bindItem stores the data in the callbacks and
 * then reads the name, the content and, for TimedItemCallbacks only, the time into the row's
 * views; clearItem empties them and puts back the default portrait. Each view of the row may be
 * absent and is skipped when null.
 */
package com.nd.commplatform.list;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdUserFangleExtItem;

/**
 * Row holder of an activity feed row: who, when and what.
 */
public class FangleUserHolder<T> extends ListItemHolder {

	private final NdUserFangleExtItem item;

	private final ListItemCallbacks<T> callbacks;

	public FangleUserHolder(NdUserFangleExtItem item, ListItemCallbacks<T> callbacks) {
		this.item = item;
		this.callbacks = callbacks;
	}

	public void bindItem(T data) {
		// Stored first because the getters read the stored data.
		callbacks.setWrapperData(data);
		if (item.mName != null) {
			item.mName.setText(callbacks.getName());
		}
		if (item.mContent != null) {
			item.mContent.setText(callbacks.getContent());
		}
		// With callbacks that are not timed the time view is left as it was.
		if (item.mTime != null && callbacks instanceof TimedItemCallbacks) {
			item.mTime.setText(((TimedItemCallbacks<T>) callbacks).getTime());
		}
	}

	public void clearItem() {
		callbacks.setWrapperData(null);
		if (item.mName != null) {
			item.mName.setText(null);
		}
		if (item.mContent != null) {
			item.mContent.setText("");
		}
		if (item.mTime != null) {
			item.mTime.setText(null);
		}
		if (item.mHeader != null) {
			// The portrait is reset only here; bindItem never sets it.
			item.mHeader.setImageResource(AppResourceIds.DrawableIds.default_portrait_small);
		}
	}

	/**
	 * Callbacks of a row that also shows a time.
	 */
	public abstract static class TimedItemCallbacks<T> extends ListItemCallbacks<T> {
		public abstract String getTime();
	}
}
