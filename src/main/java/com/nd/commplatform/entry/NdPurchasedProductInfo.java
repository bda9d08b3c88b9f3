/*
 * Holds one purchased product's ID, name, fee-type bits and authorization info, and carries them
 * through Android Parcels. writeToParcel and CREATOR must handle the same four fields in the same
 * order, and setFeeType is the only setter that changes its input.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已购买的产品信息
 *
 */
public class NdPurchasedProductInfo implements Parcelable {

	/** 产品ID */
	private String productId;
	
	/** 产品名称 */
	private String productName;
	
	/** 计费类型 */
	private int feeType = 0;
	
	/** 产品授权信息 */
	private NdProductAuthInfo productAuthInfo;
		
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取计费类型
	 * @return 计费类型
	 */
	public int getFeeType() {
		return feeType;
	}

	/**
	 * 获取产品授权信息
	 * @return 产品授权信息
	 */
	public NdProductAuthInfo getProductAuthInfo() {
		return productAuthInfo;
	}

	/**
	 * 获取产品ID
	 * @return 产品ID
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * 获取产品名称
	 * @return 产品名称
	 */
	public String getProductName() {
		return productName;
	}
	
	/** 
	 * 设置计费类型，只保留 0x01、0x02、0x04 位
	 * @param feeType 计费类型
	 */
	public void setFeeType(int feeType) {
		// Builds the stored value from only the 0x01, 0x02 and 0x04 bits of the argument and drops
		// every other bit. For example, 0x0B (binary 1011) is stored as 0x03, and 0x08 alone
		// becomes 0.
		int mask = 0;
		if ((feeType & 0x01) != 0) {
			mask |= 0x01;
		}
		if ((feeType & 0x02) != 0) {
			mask |= 0x02;
		}
		if ((feeType & 0x04) != 0) {
			mask |= 0x04;
		}
		this.feeType = mask;
	}

	/**
	 * 设置产品授权信息
	 * @param productAuthInfo 产品授权信息
	 */
	public void setProductAuthInfo(NdProductAuthInfo productAuthInfo) {
		this.productAuthInfo = productAuthInfo;
	}

	/**
	 * 设置产品ID
	 * @param productId 产品ID
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * 设置产品名称
	 * @param productName 产品名称
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeInt(feeType);
		// Written with flags 0. A null auth info is written as null and read back as null.
		dest.writeParcelable(productAuthInfo, 0);
	}

	public static final Parcelable.Creator<NdPurchasedProductInfo> CREATOR = new Parcelable.Creator<NdPurchasedProductInfo>() {

		@Override
		public NdPurchasedProductInfo createFromParcel(Parcel source) {
			NdPurchasedProductInfo info = new NdPurchasedProductInfo();
			info.productId = source.readString();
			info.productName = source.readString();
			// Assigned directly, so the value read is kept as is and does not pass through
			// setFeeType's bit filter.
			info.feeType = source.readInt();
			// Uses NdProductAuthInfo's class loader so the nested object can be rebuilt on the
			// reading side.
			info.productAuthInfo = (NdProductAuthInfo) source.readParcelable(NdProductAuthInfo.class.getClassLoader());
			return info;
		}

		@Override
		public NdPurchasedProductInfo[] newArray(int size) {
			return null;
		}
		
	};
}
