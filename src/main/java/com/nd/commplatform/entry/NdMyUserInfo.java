/*
 * Wraps a single NdMyBaseInfo so it can be parcelled as one object. writeToParcel nests it as a
 * Parcelable, and createFromParcel unpacks it with NdMyBaseInfo's class loader and hands it to
 * setNdMyBaseInfo.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人信息基类
 * 
 */
public class NdMyUserInfo implements Parcelable {
	private NdMyBaseInfo ndMyBaseInfo;
	public static final Creator<NdMyUserInfo> CREATOR = new Creator<NdMyUserInfo>() {

		@Override
		public NdMyUserInfo createFromParcel(Parcel source) {
			NdMyUserInfo ndMyUserInfo = new NdMyUserInfo();
			// The class loader lets the nested object's CREATOR be found. A null base info written
			// earlier is read back as null.
			ndMyUserInfo.setNdMyBaseInfo(source
					.readParcelable(NdMyBaseInfo.class.getClassLoader()));
			return ndMyUserInfo;
		}

		@Override
		public NdMyUserInfo[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获得个人信息基础
	 * 
	 * @return
	 */
	public NdMyBaseInfo getNdMyBaseInfo() {
		return ndMyBaseInfo;
	}

	/**
	 * 设置个人信息基础
	 * 
	 * @param ndMyBaseInfo
	 */
	public void setNdMyBaseInfo(NdMyBaseInfo ndMyBaseInfo) {
		this.ndMyBaseInfo = ndMyBaseInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeParcelable(ndMyBaseInfo, 0);
	}

}
