/*
 * Wraps one NdUserInfo for transport in a Parcel. writeToParcel writes it as a nested Parcelable,
 * and createFromParcel restores it through setUserInfo using NdUserInfo's class loader.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人详细信息
 * 
 * 
 */
public class NdMyUserInfoDetail implements Parcelable {
	/**
	 * May be null. The nested write and read both pass a null through unchanged, so a detail
	 * without user info survives a round trip.
	 */
	private NdUserInfo userInfo;
	public static final Creator<NdMyUserInfoDetail> CREATOR = new Creator<NdMyUserInfoDetail>() {

		@Override
		public NdMyUserInfoDetail createFromParcel(Parcel source) {
			NdMyUserInfoDetail ndMyUserInfoDetail = new NdMyUserInfoDetail();
			ndMyUserInfoDetail.setUserInfo(source
					.readParcelable(NdUserInfo.class.getClassLoader()));
			return ndMyUserInfoDetail;
		}

		@Override
		public NdMyUserInfoDetail[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取个人详细信息
	 * 
	 * @return
	 */
	public NdUserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * 设置个人详细信息
	 * 
	 * @param userInfo
	 */
	public void setUserInfo(NdUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(userInfo, 0);
	}

}
