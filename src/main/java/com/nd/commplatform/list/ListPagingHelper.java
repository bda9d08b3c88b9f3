/*
 * A load runs from load through the delegate's loadPage to onPageResult, which appends the page to
 * the store, refreshes the adapter and the footer. Scrolling to the end or tapping the footer
 * calls loadNextPage, which requests a page only when none is in flight and more remain. attach
 * must come before start: until it sets the store, start and onPageResult do nothing. A start
 * during a load sends no second request; the late result is dropped and page 0 is requested
 * instead.
 */
package com.nd.commplatform.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nd.commplatform.entry.NdPageList;

/**
 * Pages a server list into a ListView: it owns the adapter, the footer that loads the next page,
 * the blank view shown while nothing is loaded, and the optional header row. The delegate builds
 * the views and loads each page; its result comes back through onPageResult.
 */
public class ListPagingHelper<P extends NdPageList<T>, T> {

	private Context context;
	private ListView listView;
	private ListDataDelegate<T> delegate;
	private ListDataStore<T> store;
	private ListViewCallbacks callbacks;
	private LayoutInflater inflater;
	private View footerView;
	private View blankView;
	private Adapter adapter;
	/**
	 * True from load until onPageResult, so only one page request is ever in flight.
	 */
	private boolean busy;
	/**
	 * The page last requested, passed to the footer and blank view bindings.
	 */
	private int loadingPage = -1;
	/**
	 * Set when start runs while a page is in flight; the result of that page is then discarded.
	 */
	private boolean restartPending;

	public void setCallbacks(ListViewCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Builds the views once per list view; attaching again to the same list only swaps the
	 * delegate and store.
	 */
	public void attach(Context context, ListView listView, ListDataDelegate<T> delegate,
			ListDataStore<T> store) {
		this.context = context;
		this.delegate = delegate;
		this.store = store;
		// On the same list only the fields are swapped, so the header, footer and blank view are
		// not added twice.
		if (this.listView == listView && adapter != null) {
			return;
		}
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		if (callbacks != null) {
			View header = callbacks.createBalanceView(inflater);
			if (header != null) {
				listView.addHeaderView(header, null, false);
			}
		}
		footerView = delegate.createFooterView(inflater);
		if (footerView != null) {
			listView.addFooterView(footerView, null, true);
			// Hidden until updateFooter decides, after the first rows arrive.
			footerView.setVisibility(View.GONE);
		}
		blankView = delegate.createBlankView(inflater);
		if (blankView != null && listView.getParent() instanceof ViewGroup) {
			((ViewGroup) listView.getParent()).addView(blankView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The list view shows the blank view whenever the adapter has no rows.
			listView.setEmptyView(blankView);
		}
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header rows; with one header, position 1 is store index 0.
				// The footer then maps to index store.size(), which falls through to the footer
				// branch.
				onClick(view, position - ListPagingHelper.this.listView.getHeaderViewsCount());
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// The total counts the header and footer rows too; the size check leaves the first
				// page to start.
				if (total > 0 && first + visible >= total && ListPagingHelper.this.store != null
						&& ListPagingHelper.this.store.size() > 0) {
					loadNextPage();
				}
			}
		});
	}

	private void onClick(View view, int index) {
		if (store == null) {
			return;
		}
		if (index >= 0 && index < store.size()) {
			Object tag = view == null ? null : view.getTag();
			ListItemHolder holder = tag instanceof ListItemHolder ? (ListItemHolder) tag : null;
			T item = store.get(index);
			// Both delegate hooks get the same item and holder; the holder is null when the view
			// has none in its tag.
			delegate.onItemChecked(item, holder);
			delegate.onItemClick(item, holder);
		} else if (view == footerView) {
			loadNextPage();
		}
	}

	/**
	 * Drops what is loaded and loads the first page.
	 */
	public void start() {
		if (store == null) {
			return;
		}
		store.clear();
		// If a page is in flight, busy stays true and the footer hides as the store is empty; the
		// pending result will then trigger load(0).
		restartPending = busy;
		busy = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (blankView != null) {
			delegate.initBlankView(blankView);
		}
		if (restartPending) {
			busy = true;
			updateFooter();
			return;
		}
		load(0);
	}

	public void loadFirstPage() {
		start();
	}

	public void refresh() {
		start();
	}

	public void reset() {
		start();
	}

	public void loadNextPage() {
		if (store != null && !busy && store.hasMore()) {
			// The next page follows from the rows held and the page size of 20: 40 rows give page
			// 2.
			load(store.getNextPage());
		}
	}

	private void load(int page) {
		busy = true;
		loadingPage = page;
		updateFooter();
		delegate.loadPage(page);
	}

	/**
	 * A failed page leaves the rows as they were; an empty first page shows the blank view's
	 * no-data hint.
	 */
	public void onPageResult(int status, P page) {
		if (store == null) {
			return;
		}
		busy = false;
		if (restartPending) {
			restartPending = false;
			load(0);
			return;
		}
		if (status == 0 && page != null) {
			store.addPage(page.getList(), page.getTotalCount());
		} else if (store.getTotalCount() < 0) {
			// A failure before any total is known fixes the total at the rows held, so hasMore
			// turns false and scrolling requests nothing more until start.
			store.addPage(null, store.size());
		}
		if (store.size() == 0 && blankView != null) {
			delegate.bindBlankView(blankView, loadingPage);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		updateFooter();
	}

	public void onPageLoaded(int status, P page) {
		onPageResult(status, page);
	}

	private void updateFooter() {
		if (footerView != null) {
			// Shown only when rows exist and a load is running or more remain: 20 rows of 45 show
			// it, 45 of 45 hide it.
			boolean more = store.size() > 0 && (busy || store.hasMore());
			footerView.setVisibility(more ? View.VISIBLE : View.GONE);
			delegate.bindFooterView(footerView, loadingPage, store.size(), busy);
		}
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return store == null ? 0 : store.size();
		}

		@Override
		public Object getItem(int position) {
			return store.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ListItemHolder holder;
			// Only a view whose tag is a holder is reused, after resetItem clears its last
			// binding; any other view is replaced by a new one.
			if (view == null || !(view.getTag() instanceof ListItemHolder)) {
				view = delegate.createItemView(inflater);
				holder = delegate.createItemHolder(view);
				view.setTag(holder);
			} else {
				holder = (ListItemHolder) view.getTag();
				delegate.resetItem(holder);
			}
			// Set before bindItem so the delegate can read the row's position while binding.
			holder.setPosition(position);
			delegate.bindItem(holder, store.get(position));
			return view;
		}
	}
}
