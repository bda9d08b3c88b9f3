package com.nd.commplatform.list;

/**
 * Callbacks of a row that carries a check mark.
 */
public abstract class SelectableItemCallbacks<T> extends ListItemCallbacks<T> {

	public abstract boolean isChecked();

	public abstract boolean isSelectable();

	public abstract void toggle();
}
