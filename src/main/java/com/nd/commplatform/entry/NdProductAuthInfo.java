/*
 * Records a product's authorisation state: remaining use count, start and end time strings, and
 * whether the current device may use it. It is parcelled in the order count, start time, end time,
 * device flag. NdProductOwnershipInfo and NdProductUseResult nest it inside their own parcels.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 性包月副费商品鉴权信息
 * 
 */
public class NdProductAuthInfo implements Parcelable {
	private int remainCnt;
	private String startTime;
	private String endTime;
	/**
	 * Starts true, so a freshly built object reports the product as usable until told otherwise.
	 */
	private boolean mUsableOnCurrentDevice = true;

	public static final Creator<NdProductAuthInfo> CREATOR = new Creator<NdProductAuthInfo>() {

		@Override
		public NdProductAuthInfo createFromParcel(Parcel source) {
			NdProductAuthInfo ndProductAuthInfo = new NdProductAuthInfo();
			ndProductAuthInfo.setRemainCnt(source.readInt());
			ndProductAuthInfo.setStartTime(source.readString());
			ndProductAuthInfo.setEndTime(source.readString());
			// Any nonzero int reads back as true, which matches the 1 or 0 written in
			// writeToParcel.
			ndProductAuthInfo.setUsableOnCurrentDevice(source.readInt() != 0);
			return ndProductAuthInfo;
		}

		@Override
		public NdProductAuthInfo[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取鉴权结束时间
	 * 
	 * @return
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * 获取剩余次数
	 * 
	 * @return
	 */
	public int getRemainCnt() {
		return remainCnt;
	}

	/**
	 * 获取鉴权开始时间
	 * 
	 * @return
	 */
	public String getStartTime() {
		return startTime;
	}


	/**
	 * 设置鉴权结束时间
	 * 
	 * @param endTime
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 设置剩余次数
	 * 
	 * @param remainCnt
	 */
	public void setRemainCnt(int remainCnt) {
		// No range check: a negative count is stored as given.
		this.remainCnt = remainCnt;
	}

	/**
	 * 设置鉴权开始时间
	 * 
	 * @param startTime
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * 获得当前设备是否能够使用此商品
	 * @return
	 */
	public boolean isUsableOnCurrentDevice() {
		return mUsableOnCurrentDevice;
	}

	/**
	 * 设置当前设备是否能够使用此商品
	 * @param mUsableOnCurrentDevice
	 */
	public void setUsableOnCurrentDevice(boolean mUsableOnCurrentDevice) {
		this.mUsableOnCurrentDevice = mUsableOnCurrentDevice;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(remainCnt);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeInt((mUsableOnCurrentDevice)?(1):(0));
	}
}
