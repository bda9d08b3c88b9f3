/*
 * Extends NdBaseProductInfo with name, category id, original and sale prices, checksum, unit and
 * fee details, and makes the whole product parcelable. The parcel starts with the inherited
 * product id and description, read back through the inherited setters. These are followed by this
 * class's own fields and a nested NdFeeInfo, and writeToParcel and createFromParcel must keep that
 * exact order.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdProductInfo extends NdBaseProductInfo {

	private String productName;
	private String cateId;
	private double orignPrice;
	private double salePrice;
	private String checkSum;
	private String unit;
	private NdFeeInfo feeInfo;

	/**
	 * Declared on this class, so a parcelled NdProductInfo is rebuilt through this CREATOR, with
	 * all subclass fields, rather than as the base type.
	 */
	public static final Parcelable.Creator<NdProductInfo> CREATOR = new Parcelable.Creator<NdProductInfo>() {

		@Override
		public NdProductInfo createFromParcel(Parcel source) {
			NdProductInfo ndProductInfo = new NdProductInfo();
			// The base-class fields come first because writeToParcel writes getProductId and
			// getDesc before anything else.
			ndProductInfo.setProductId(source.readString());
			ndProductInfo.setDesc(source.readString());
			ndProductInfo.setProductName(source.readString());
			ndProductInfo.setCateId(source.readString());
			// Prices travel as doubles, with the original price before the sale price on both
			// sides.
			ndProductInfo.setOrignPrice(source.readDouble());
			ndProductInfo.setSalePrice(source.readDouble());
			ndProductInfo.setCheckSum(source.readString());
			ndProductInfo.setUnit(source.readString());
			// The cast narrows readParcelable's result. A null fee info written earlier comes back
			// as null.
			ndProductInfo.setFeeInfo((NdFeeInfo)source.readParcelable(NdFeeInfo.class.getClassLoader()));
			return ndProductInfo;
		}

		@Override
		public NdProductInfo[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取商品类别ID
	 * 
	 * @return
	 */
	public String getCateId() {
		return cateId;
	}

	/**
	 * 获得商品验证和
	 * 
	 * @return
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * 获取商品费用信息
	 * @return
	 */
	public NdFeeInfo getFeeInfo() {
		return feeInfo;
	}

	/**
	 * 获取商品原价
	 * 
	 * @return
	 */
	public double getOrignPrice() {
		return orignPrice;
	}

	/**
	 * 获取商品名称
	 * 
	 * @return
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * 获取商品现价
	 * 
	 * @return
	 */
	public double getSalePrice() {
		return salePrice;
	}

	/**
	 * 获取商品单位
	 * 
	 * @return
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * 设置商品类别ID
	 * 
	 * @param cateId
	 */
	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	/**
	 * 设置商品验证和
	 * 
	 * @param checkSum
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
	
	public void setFeeInfo(NdFeeInfo feeInfo){
		this.feeInfo = feeInfo;
	}

	/**
	 * 设置商品原价
	 * 
	 * @param orignPrice
	 */
	public void setOrignPrice(double orignPrice) {
		this.orignPrice = orignPrice;
	}

	/**
	 * 设置商品名称
	 * 
	 * @param productName
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * 设置商品现价
	 * 
	 * @param salePrice
	 */
	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}

	/**
	 * 设置商品单位
	 * 
	 * @param unit
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getProductId());
		dest.writeString(getDesc());
		dest.writeString(productName);
		dest.writeString(cateId);
		dest.writeDouble(orignPrice);
		dest.writeDouble(salePrice);
		dest.writeString(checkSum);
		dest.writeString(unit);
		dest.writeParcelable(feeInfo, 0);
	}

}
