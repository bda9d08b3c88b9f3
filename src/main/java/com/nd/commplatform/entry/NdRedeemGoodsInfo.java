package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 兑奖所打包的物品条码集合
 *
 */
public class NdRedeemGoodsInfo implements Parcelable {
	
	/** 用户ID */
	private String userId;
	
	/** 物品ID */
	private String goodsId;
	
	/** 物品码 */
	private String code;
	
	/** 物品个数 */
	private int goodsCount;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 获取物品码
	 * @return 物品码
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * 获取物品个数
	 * @return 物品个数
	 */
	public int getGoodsCount() {
		return goodsCount;
	}

	/**
	 * 获取物品ID
	 * @return 物品ID
	 */
	public String getGoodsId() {
		return goodsId;
	}

	/**
	 * 获取用户ID
	 * @return 用户ID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 设置物品码
	 * @param code 物品码
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * 设置物品个数
	 * @param goodsCount 物品个数
	 */
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
	
	/**
	 * 设置物品ID
	 * @param goodsId 物品ID
	 */
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	
	/**
	 * 设置用户ID
	 * @param userId 用户ID
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Only goodsId and goodsCount cross the parcel. After createFromParcel, userId and code are
	 * null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getGoodsId());
		dest.writeInt(getGoodsCount());
	}
	
	public static final Parcelable.Creator<NdRedeemGoodsInfo> CREATOR = new Parcelable.Creator<NdRedeemGoodsInfo>() {

		@Override
		public NdRedeemGoodsInfo createFromParcel(Parcel source) {
			NdRedeemGoodsInfo redeemGoodsInfo = new NdRedeemGoodsInfo();
			// Reads the same two values in the same order as writeToParcel.
			redeemGoodsInfo.setGoodsId(source.readString());
			redeemGoodsInfo.setGoodsCount(source.readInt());
			return redeemGoodsInfo;
		}

		@Override
		public NdRedeemGoodsInfo[] newArray(int size) {
			return null;
		}
		
	};
}
