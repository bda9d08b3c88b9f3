package com.nd.commplatform.list;

import android.view.LayoutInflater;
import android.view.View;

/**
 * What a paged list page supplies to ListPagingHelper. The pages name some roles differently, so
 * each role has every name they use; the helper calls the first name and the default methods pass
 * it on to the others.
 */
public interface ListDataDelegate<T> {

	View createItemView(LayoutInflater inflater);

	void bindItem(ListItemHolder holder, T item);

	View createFooterView(LayoutInflater inflater);

	View createBlankView(LayoutInflater inflater);

	/**
	 * The blank view when a page came back empty.
	 */
	void bindBlankView(View view, int page);

	/**
	 * Loads the page (counted from 0) and hands the result to the helper's onPageResult.
	 */
	void loadPage(int page);

	default ListItemHolder createItemHolder(View view) {
		return createViewHolder(view);
	}

	default ListItemHolder createViewHolder(View view) {
		return new ListItemHolder();
	}

	default void resetItem(ListItemHolder holder) {
		resetItemHolder(holder);
	}

	default void resetItemHolder(ListItemHolder holder) {
		recycleHolder(holder);
	}

	default void recycleHolder(ListItemHolder holder) {
	}

	default void bindFooterView(View view, int page, int loaded, boolean busy) {
		setFooterBusy(view, page, loaded, busy);
	}

	default void setFooterBusy(View view, int page, int loaded, boolean busy) {
	}

	/**
	 * The blank view while the first page loads.
	 */
	default void initBlankView(View view) {
		bindLoadingView(view);
	}

	default void bindLoadingView(View view) {
	}

	default void bindEmptyItem(View view, int page, Object info) {
	}

	default void onItemClick(T item, ListItemHolder holder) {
	}

	default void onItemChecked(T item, ListItemHolder holder) {
	}
}
