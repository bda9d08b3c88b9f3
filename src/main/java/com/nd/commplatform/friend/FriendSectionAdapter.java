/*
 * Serves list rows from a FriendIndexer that each updateItems call rebuilds, or from a search
 * result list while a search key is set; a non-null searchResult is what marks searching. Rows and
 * the pinned header are inflated and bound only through the Callbacks. Section start flags and the
 * header state come from comparing the initial at a position with its neighbour. onScroll forwards
 * the first visible position to the header list, so the header follows scrolling.
 */
package com.nd.commplatform.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nd.commplatform.list.FriendItemHolder;
import com.nd.commplatform.util.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the friend list sectioned by initial (FriendIndexer sorts and sections it). It keeps
 * the pinned section header of FriendHeaderListView up to date while scrolling and filters the
 * friends by a search key, during which no sections are shown.
 */
public class FriendSectionAdapter<T> extends BaseAdapter implements
		FriendHeaderListView.FriendHeaderAdapter, AbsListView.OnScrollListener {

	public interface Callbacks<T> {
		void onClick(FriendItemHolder holder);

		View onInflateListItem(LayoutInflater inflater);

		FriendItemHolder onInitListItemHolder(View view);

		void onListViewDataResult(boolean searching);

		void onLoadListItem(Object holder, T data, String section, boolean isSectionStart);

		Object onPrepareListViewHeaderHolder(View header);

		void onLoadListViewHeader(Object holder, String section, int alpha);
	}

	public interface SortListener<T> {
		void onSortedFriendDone();
	}

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * getView and configureFriendHeader call it directly, so it has to be set before the list is
	 * shown.
	 */
	private Callbacks<T> callbacks;
	private FriendIndexer<T> indexer;
	private List<T> searchResult;
	/**
	 * Created once from the first header view and reused for every later header update; release
	 * drops it.
	 */
	private Object headerHolder;

	public FriendSectionAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setCallbacks(Callbacks<T> callbacks) {
		this.callbacks = callbacks;
	}

	public void release() {
		indexer = null;
		searchResult = null;
		headerHolder = null;
	}

	/**
	 * Sorts and sections the items, then tells the listener.
	 */
	public void updateItems(T[] items, ItemConverter<T> converter, SortListener<T> listener) {
		// The new indexer replaces the old one only after initials are computed and sorted, and
		// any search result is dropped, so the full sorted set is shown.
		FriendIndexer<T> newIndexer = new FriendIndexer<T>(items, converter);
		newIndexer.computeInitials();
		newIndexer.sort();
		indexer = newIndexer;
		searchResult = null;
		if (listener != null) {
			listener.onSortedFriendDone();
		}
	}

	/**
	 * The adapter does not refresh itself after sorting; the listener does.
	 */
	public boolean isSorted() {
		return false;
	}

	/**
	 * Keeps the friends whose name or its pinyin holds the key; an empty key shows all again.
	 */
	public void search(String key) {
		// A blank key, or no data yet, ends the search by setting searchResult back to null.
		if (key == null || key.trim().length() == 0 || indexer == null) {
			searchResult = null;
		} else {
			String lower = key.trim().toLowerCase();
			searchResult = new ArrayList<T>();
			for (int i = 0; i < indexer.size(); ++i) {
				T item = indexer.getItem(i);
				String name = indexer.getConverter().convert(item);
				if (name == null) {
					continue;
				}
				// Matching is a case-insensitive substring test on the name or its pinyin; for
				// example, key " AB " is trimmed and lowered to "ab" and matches a name "xAbY".
				String pinyin = PinyinHelper.getPinyin(context, name);
				if (name.toLowerCase().contains(lower)
						|| (pinyin != null && pinyin.toLowerCase().contains(lower))) {
					searchResult.add(item);
				}
			}
		}
		notifyDataSetChanged();
		if (callbacks != null) {
			// Reports true whenever a search result is in place, even when it is empty.
			callbacks.onListViewDataResult(searchResult != null);
		}
	}

	private boolean isSearching() {
		return searchResult != null;
	}

	@Override
	public int getCount() {
		if (isSearching()) {
			return searchResult.size();
		}
		return indexer == null ? 0 : indexer.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= getCount()) {
			return null;
		}
		return isSearching() ? searchResult.get(position) : indexer.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String sectionAt(int position) {
		// There are no sections while searching, so rows get a null section and no start flag.
		return isSearching() || indexer == null ? null : indexer.getInitialAt(position);
	}

	private boolean isSectionStart(int position) {
		String section = sectionAt(position);
		// A row starts a section when it is first or its initial differs from the row above;
		// initials A, A, B give starts at 0 and 2.
		return section != null && (position == 0 || !section.equals(sectionAt(position - 1)));
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final FriendItemHolder holder;
		// A new row gets its holder as a tag and one click listener bound to that holder; recycled
		// rows reuse both and only the position changes, so a click reports the position last
		// bound.
		if (view == null) {
			view = callbacks.onInflateListItem(inflater);
			holder = callbacks.onInitListItemHolder(view);
			view.setTag(holder);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callbacks.onClick(holder);
				}
			});
		} else {
			holder = (FriendItemHolder) view.getTag();
		}
		holder.setPosition(position);
		callbacks.onLoadListItem(holder, (T) getItem(position), sectionAt(position),
				isSectionStart(position));
		return view;
	}

	public Object[] getSections() {
		if (indexer == null || indexer.getSections() == null) {
			// Returns an empty array rather than null when nothing is indexed.
			return new String[0];
		}
		FriendIndexer.Section[] sections = indexer.getSections();
		String[] names = new String[sections.length];
		for (int i = 0; i < sections.length; ++i) {
			names[i] = String.valueOf(sections[i].initial);
		}
		return names;
	}

	/**
	 * -1 when there is no such section (or while searching).
	 */
	public int getPositionForSection(int section) {
		if (isSearching() || indexer == null || indexer.getSections() == null) {
			return -1;
		}
		FriendIndexer.Section[] sections = indexer.getSections();
		// Maps a section index to its first row; sections starting at 0 and 5 give 5 for section
		// 1.
		return section >= 0 && section < sections.length ? sections[section].start : -1;
	}

	@Override
	public int getFriendHeaderState(int position) {
		// The header is hidden during search, on an empty list and past the end.
		if (isSearching() || getCount() == 0 || position >= getCount()) {
			return FRIEND_HEADER_GONE;
		}
		// When the next row starts a new section, that row pushes the header up; for initials A,
		// A, B, position 1 gives PUSHED_UP and position 0 gives VISIBLE.
		if (position + 1 < getCount() && isSectionStart(position + 1)) {
			return FRIEND_HEADER_PUSHED_UP;
		}
		return FRIEND_HEADER_VISIBLE;
	}

	@Override
	public void configureFriendHeader(View header, int position, int alpha) {
		if (headerHolder == null) {
			headerHolder = callbacks.onPrepareListViewHeaderHolder(header);
		}
		// The header shows the section of the given position, and alpha is passed through
		// unchanged.
		callbacks.onLoadListViewHeader(headerHolder, sectionAt(position), alpha);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only a FriendHeaderListView has a pinned header to move.
		if (view instanceof FriendHeaderListView) {
			((FriendHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
