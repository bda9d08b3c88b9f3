package com.nd.commplatform.list;

import com.nd.commplatform.widget.NdInviteFriendListItem;

/**
 * Row holder with a check mark. isCheckable toggles the row when it may be selected.
 */
public class SelectableItemHolder<T> extends ListItemHolder {

	private final NdInviteFriendListItem item;

	private final SelectableItemCallbacks<T> callbacks;

	public SelectableItemHolder(NdInviteFriendListItem item, SelectableItemCallbacks<T> callbacks) {
		this.item = item;
		this.callbacks = callbacks;
	}

	public void reset() {
		item.setName(null);
		item.setContent(null);
		item.setChecked(false);
		item.setEnabled(true);
	}

	public void bind(T data) {
		callbacks.setWrapperData(data);
		item.setName(callbacks.getName());
		item.setContent(callbacks.getContent());
		item.setChecked(callbacks.isChecked());
		item.setEnabled(callbacks.isSelectable());
	}

	/**
	 * Toggles the bound item and its check mark; false when the item may not be selected.
	 */
	public boolean isCheckable() {
		if (callbacks.getWrapperData() == null || !callbacks.isSelectable()) {
			return false;
		}
		callbacks.toggle();
		item.setChecked(callbacks.isChecked());
		return true;
	}
}
