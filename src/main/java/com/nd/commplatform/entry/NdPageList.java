package com.nd.commplatform.entry;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list that the server returns, with the total count and the page asked for.
 */
public class NdPageList<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<T> list;
	private int totalCount;
	private NdPagination pagination;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public NdPagination getPagination() {
		return pagination;
	}

	public void setPagination(NdPagination pagination) {
		this.pagination = pagination;
	}
}
