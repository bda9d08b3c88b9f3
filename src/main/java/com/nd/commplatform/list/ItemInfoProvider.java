package com.nd.commplatform.list;

/**
 * The invite pages' name for ListItemCallbacks.
 */
public abstract class ItemInfoProvider<T> extends ListItemCallbacks<T> {
}
