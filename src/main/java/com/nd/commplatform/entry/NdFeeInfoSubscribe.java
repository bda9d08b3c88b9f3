/*
 * Holds subscription billing details: the number of copies granted per purchase and the length of
 * time bought. Both are ints, and this class does not fix the unit of the time. They pass through
 * a Parcel as two ints: copies first, then time.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订阅支付类型信息
 *
 */
public class NdFeeInfoSubscribe implements Parcelable{
    public static final Parcelable.Creator<NdFeeInfoSubscribe> CREATOR = new Parcelable.Creator<NdFeeInfoSubscribe>(){
		@Override
		public NdFeeInfoSubscribe createFromParcel(Parcel parcel) {
			NdFeeInfoSubscribe fis = new NdFeeInfoSubscribe();
			// Both fields are ints. Changing this order without changing writeToParcel would
			// silently swap the two values instead of raising an error.
			fis.authCntPerGoods = parcel.readInt();
			fis.timeLong = parcel.readInt();
			return fis;
		}

		@Override
		public NdFeeInfoSubscribe[] newArray(int size) {
			return null;
		}
	};
	
	/**
	 * 一次购买的份数
	 */
	private int authCntPerGoods;
	
	/**
	 * 购买时间长度
	 */
	private int timeLong;
	
	public NdFeeInfoSubscribe() {
		super();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 获取一次购买的份数
	 * @return 份数
	 */
	public int getAuthCntPerGoods() {
		return authCntPerGoods;
	}
	
	/**
	 * 获取购买时间长度
	 * @return 时间长度
	 */
	public int getTimeLong() {
		return timeLong;
	}
	
	/**
	 * 设置一次购买的份数
	 * @param authCntPerGoods 份数
	 */
	public void setAuthCntPerGoods(int authCntPerGoods) {
		this.authCntPerGoods = authCntPerGoods;
	}

	/**
	 * 设置购买时间长度
	 * @param timeLong 时间长度
	 */
	
	public void setTimeLong(int timeLong) {
		this.timeLong = timeLong;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(authCntPerGoods);
		parcel.writeInt(timeLong);
	}

}
