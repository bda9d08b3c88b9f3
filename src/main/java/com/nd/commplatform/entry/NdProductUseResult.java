/*
 * Holds the outcome of a usage-rights request: a success flag, error text, a fee-type bit set and
 * the product's NdProductAuthInfo. It is parcelled as success flag, error text, fee type, auth
 * info. The fee type is read straight into the field, skipping the bit filter in setFeeType.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 获取使用权结果
 */
public class NdProductUseResult implements Parcelable {
	/**
	 * Defaults to false, so a result that was never set reports failure.
	 */
	private boolean canUse;
	private String errDesc;
	private int feeType = 0;
	private NdProductAuthInfo productAuthInfo;

	public static final Creator<NdProductUseResult> CREATOR = new Creator<NdProductUseResult>() {

		@Override
		public NdProductUseResult createFromParcel(Parcel source) {
			NdProductUseResult ndProductUseResult = new NdProductUseResult();
			// Success is the first int in the parcel, and any nonzero value counts as true.
			ndProductUseResult.setSuccess(source.readInt() != 0);
			ndProductUseResult.setErrDesc(source.readString());
			ndProductUseResult.feeType = source.readInt();
			ndProductUseResult.setProductAuthInfo((NdProductAuthInfo) source
					.readParcelable(NdProductAuthInfo.class.getClassLoader()));
			return ndProductUseResult;
		}

		@Override
		public NdProductUseResult[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	public String getErrDesc() {
		return errDesc;
	}

	/**
	 * 获取计费信息
	 * 
	 * @return
	 */
	public int getFeeType() {
		return feeType;
	}

	/**
	 * 获得商品鉴权信息
	 * 
	 * @return
	 */
	public NdProductAuthInfo getProductAuthInfo() {
		return productAuthInfo;
	}

	/**
	 * 判断服务端返回使用权，是否成功
	 * 
	 * @return
	 */
	public boolean isSuccess() {
		return canUse;
	}

	/**
	 * 设置错误信息
	 * 
	 * @param errDesc
	 */
	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	/**
	 * 设置计费信息，只保留位 1、2、4
	 * 
	 * @param fb
	 */
	public void setFeeType(int fb) {
		// Builds the result bit by bit. For example, 13 = 8+4+1 yields 1|4 = 5, and 8 alone yields
		// 0.
		int tmpValue = 0;
		if ((fb & 1) != 0) {
			tmpValue |= 1;
		}
		if ((fb & 2) != 0) {
			tmpValue |= 2;
		}
		if ((fb & 4) != 0) {
			tmpValue |= 4;
		}

		this.feeType = tmpValue;
	}

	/**
	 * 设置商品鉴权信息
	 * 
	 * @param productAuthInfo
	 */
	public void setProductAuthInfo(NdProductAuthInfo productAuthInfo) {
		this.productAuthInfo = productAuthInfo;
	}

	/**
	 * 设置服务端返回使用权，是否成功
	 * 
	 * @param canUse
	 */
	public void setSuccess(boolean canUse) {
		this.canUse = canUse;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(canUse ? 1 : 0);
		dest.writeString(errDesc);
		dest.writeInt(feeType);
		dest.writeParcelable(productAuthInfo, 0);
	}

}
