/*
 * Reports whether the user holds usage rights to a product. It also carries a fee type, an error
 * code with its description, and the nested NdProductAuthInfo. Callers fill it through setters. It
 * is parcelled as product id, ownership flag, fee type, error code, description and auth info, in
 * that order.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 包月商品的使用权 
 *
 */
public class NdProductOwnershipInfo implements Parcelable {
	private String mProductId;
	private boolean mCanUse = false;
	/**
	 * Stored exactly as given, unlike NdProductUseResult.setFeeType, which filters the bits.
	 */
	private int mFeeType = 0; 
	private int mErrorCode = 0;
	/**
	 * Defaults to an empty string rather than null, though setErrorDesc and parcel reads can still
	 * store null.
	 */
	private String mErrorDesc = "";
	private NdProductAuthInfo mAuthInfo;
	
	// 无错误
	public static final int Error_None = 0;
	// 无此商品
	public static final int Error_Product_Not_Exist = 1;
	// 没有订购或者使用权已过期
	public static final int Error_Product_Not_Own_Or_Expired = 2;
	// 其他错误
	public static final int Error_Other = 3;
	
	public NdProductAuthInfo getAuthInfo() {
		return mAuthInfo;
	}
	public int getErrorCode() {
		return mErrorCode;
	}
	public String getErrorDesc() {
		return mErrorDesc;
	}
	public int getFeeType() {
		return mFeeType;
	}
	public String getProductId() {
		return mProductId;
	}
	public boolean hasOwnership() {
		return mCanUse;
	}
	public void setAuthInfo(NdProductAuthInfo authInfo) {
		this.mAuthInfo = authInfo;
	}
	public void setErrorCode(int errorCode) {
		// Any code other than the four listed constants is mapped to Error_Other. For example,
		// setErrorCode(9) stores 3.
		switch (errorCode) {
		case NdProductOwnershipInfo.Error_Other:
		case NdProductOwnershipInfo.Error_Product_Not_Exist:
		case NdProductOwnershipInfo.Error_Product_Not_Own_Or_Expired:
		case NdProductOwnershipInfo.Error_None:
			break;
		default:
			errorCode = NdProductOwnershipInfo.Error_Other;
			break;
		}
		
		this.mErrorCode = errorCode;
	}
	public void setErrorDesc(String errorDesc) {
		this.mErrorDesc = errorDesc;
	}
	public void setFeeType(int feeType) {
		this.mFeeType = feeType;
	}
	public void setOwnership(boolean canUse) {
		this.mCanUse = canUse;
	}
	public void setProductId(String productId) {
		this.mProductId = productId;
	}
	
	public static final Creator<NdProductOwnershipInfo> CREATOR = new Creator<NdProductOwnershipInfo>() {

		@Override
		public NdProductOwnershipInfo createFromParcel(Parcel source) {
			NdProductOwnershipInfo ndProductOwnershipInfo = new NdProductOwnershipInfo();
			ndProductOwnershipInfo.mProductId = source.readString();
			ndProductOwnershipInfo.mCanUse = source.readInt() != 0;
			ndProductOwnershipInfo.mFeeType = source.readInt();
			// Reads the raw int straight into the field, so a code outside 0..3 in the parcel is
			// kept as is rather than mapped the way setErrorCode would.
			ndProductOwnershipInfo.mErrorCode = source.readInt();
			ndProductOwnershipInfo.mErrorDesc = source.readString();
			ndProductOwnershipInfo.mAuthInfo = (NdProductAuthInfo) source.readParcelable(
					NdProductAuthInfo.class.getClassLoader());
			return ndProductOwnershipInfo;
		}

		@Override
		public NdProductOwnershipInfo[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mProductId);
		dest.writeInt(mCanUse ? 1 : 0);
		dest.writeInt(mFeeType);
		dest.writeInt(mErrorCode);
		dest.writeString(mErrorDesc);
		dest.writeParcelable(mAuthInfo, 0);
	}

}
