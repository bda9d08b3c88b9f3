/*
 * Carries a product id and its payment description. Both pass through a Parcel as two strings: id
 * first, then description.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdBaseProductInfo implements Parcelable {
	public static final Parcelable.Creator<NdBaseProductInfo> CREATOR = new Parcelable.Creator<NdBaseProductInfo>(){
		@Override
		public NdBaseProductInfo createFromParcel(Parcel parcel) {
			NdBaseProductInfo pi = new NdBaseProductInfo();
			pi.productId = parcel.readString();
			pi.payDesc = parcel.readString();
			return pi;
		};

		@Override
		public NdBaseProductInfo[] newArray(int size) {
			return null;
		}
	};
	/**
	 * 产品ID
	 */
	private String productId;
	
	/**
	 * 产品描述
	 */
	private String payDesc;
	
	public NdBaseProductInfo() {
	    super();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Returns the payDesc field, which setDesc writes and the parcel creator fills.
	 */
	public String getDesc() {
		return payDesc;
	}

	/**
	 * 获取产品ID
	 * @return 产品ID
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * 设置产品描述
	 * @param payDesc 产品描述
	 */
	public void setDesc(String payDesc) {
		this.payDesc = payDesc;
	}

	/**
	 * 设置产品ID
	 * @param productId 产品ID
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// The id is written first because createFromParcel reads productId before payDesc.
		// Swapping these writes would exchange the two values on the receiving side without any
		// error.
		parcel.writeString(productId);
		parcel.writeString(payDesc);
	}
}
