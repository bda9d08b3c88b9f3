package com.nd.commplatform.list;

import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdUserListItem;

/**
 * Row holder of a user-style row (NdUserListItem): name, content line and the default portrait.
 * The callbacks tell what the bound item shows. A holder built around no row (null) keeps its
 * item but shows nothing.
 */
public class PurchaseDialog<T> extends ListItemHolder {

	protected final NdUserListItem item;

	protected final ListItemCallbacks<T> callbacks;

	public PurchaseDialog(NdUserListItem item, ListItemCallbacks<T> callbacks) {
		this.item = item;
		this.callbacks = callbacks;
	}

	public void setItem(T data) {
		bind(data);
	}

	public void bind(T data) {
		callbacks.setWrapperData(data);
		refresh();
	}

	public void clearItem() {
		callbacks.setWrapperData(null);
		reset();
	}

	/**
	 * Empties the row's texts and puts the default portrait back.
	 */
	public void reset() {
		if (item == null) {
			return;
		}
		if (item.mName != null) {
			item.mName.setText(null);
		}
		if (item.mContent != null) {
			item.mContent.setText(null);
		}
		if (item.mHeader != null) {
			item.mHeader.setImageResource(getDefaultIcon());
		}
	}

	protected int getDefaultIcon() {
		return AppResourceIds.DrawableIds.default_portrait_small;
	}

	/**
	 * Shows the bound item's name and content again.
	 */
	public void refresh() {
		if (item == null || callbacks.getWrapperData() == null) {
			return;
		}
		if (item.mName != null) {
			item.mName.setText(callbacks.getName());
		}
		if (item.mContent != null) {
			item.mContent.setText(callbacks.getContent());
		}
	}

	/**
	 * Refreshes the row for a new value (the balance row passes its balance); with no value the row
	 * is left as it is.
	 */
	public void refresh(Object value, boolean force) {
		if (value != null || force) {
			refresh();
		}
	}
}
