package com.nd.commplatform.list;

/**
 * Tells a row holder what to show for its item. The holder stores the item in mWrapperData before
 * it calls any of these.
 */
public abstract class ListItemCallbacks<T> {

	protected T mWrapperData;

	public void setWrapperData(T data) {
		mWrapperData = data;
	}

	public T getWrapperData() {
		return mWrapperData;
	}

	public abstract String getName();

	public abstract String getUin();

	public abstract CharSequence getContent();

	public abstract String getChecksum();

	public abstract void setChecksum(String checksum);
}
