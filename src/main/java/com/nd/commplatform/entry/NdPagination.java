/*
 * Holds a page index and page size for paged requests and parcels them as two ints, index first.
 * The setters normalise input: the index never drops below 1, and the size is rounded up to a
 * positive multiple of 5. Values read from a parcel bypass the setters and are kept as stored.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分页信息
 * 
 */
public class NdPagination implements Parcelable {
	public static final int PAGE_START_INEDX = 1;
	public static final int PAGE_SIZE_FACTOR = 5;
	private int pageIndex;
	private int pageSize;

	{
		pageIndex = PAGE_START_INEDX;
		pageSize = 5;
	}

	public static final Creator<NdPagination> CREATOR = new Creator<NdPagination>() {

		@Override
		public NdPagination createFromParcel(Parcel source) {
			NdPagination ndPagination = new NdPagination();
			ndPagination.pageIndex = source.readInt();
			ndPagination.pageSize = source.readInt();
			return ndPagination;
		}

		@Override
		public NdPagination[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获得索引
	 * 
	 * @return
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * 获得分页大小
	 * 
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置索引
	 * 
	 * @param pageIndex
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		if (this.pageIndex < PAGE_START_INEDX) {
			this.pageIndex = PAGE_START_INEDX;
		}
	}

	/**
	 * 设置分页大小
	 * 
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		// Zero or a negative size falls back to 5, for example setPageSize(-3) stores 5.
		if (this.pageSize <= 0) {
			this.pageSize = PAGE_SIZE_FACTOR;
		} else {
			if (this.pageSize % PAGE_SIZE_FACTOR != 0) {
				// Rounds up to the next multiple of 5. For example, 12 becomes 12 - 2 + 5 = 15,
				// while 10 is left as is.
				this.pageSize = this.pageSize - this.pageSize % PAGE_SIZE_FACTOR
						+ PAGE_SIZE_FACTOR;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pageIndex);
		dest.writeInt(pageSize);
	}
}
