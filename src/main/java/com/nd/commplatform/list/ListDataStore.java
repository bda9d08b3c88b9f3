package com.nd.commplatform.list;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows loaded so far, the total the server reported and the page size of the requests.
 */
public class ListDataStore<T> {

	private final List<T> items = new ArrayList<T>();

	private int totalCount = -1;

	private final int pageSize = 20;

	public int getPageSize() {
		return pageSize;
	}

	public void clear() {
		items.clear();
		totalCount = -1;
	}

	public void addPage(List<T> page, int total) {
		if (page != null) {
			items.addAll(page);
		}
		totalCount = total;
	}

	public int size() {
		return items.size();
	}

	public T get(int index) {
		return items.get(index);
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Before the first page nothing is known, so there is more to load.
	 */
	public boolean hasMore() {
		return totalCount < 0 || items.size() < totalCount;
	}

	/**
	 * Pages count from 0.
	 */
	public int getNextPage() {
		return (items.size() + pageSize - 1) / pageSize;
	}
}
