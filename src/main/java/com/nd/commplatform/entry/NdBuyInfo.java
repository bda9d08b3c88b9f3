package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购买商品信息的数据结构
 *
 */
public class NdBuyInfo implements Parcelable{
	/**
	 * Unlike the other entries, fields are restored through the setters. The order is serial,
	 * product id, name, price, original price, count, description, and it must match
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<NdBuyInfo> CREATOR = new Parcelable.Creator<NdBuyInfo>(){
		@Override
		public NdBuyInfo createFromParcel(Parcel parcel) {
			NdBuyInfo bi = new NdBuyInfo();
			bi.setSerial(parcel.readString());
			bi.setProductId(parcel.readString());
			bi.setProductName(parcel.readString());
			bi.setProductPrice(parcel.readDouble());
			bi.setProductOrginalPrice(parcel.readDouble());
			bi.setCount(parcel.readInt());
			bi.setDesription(parcel.readString());
			return bi;
		}
		
		@Override
		public NdBuyInfo[] newArray(int size) {
			return null;
		}
	};
	
	private String serial;//单据流水号
	
	private String productId;//商品标识

	private String productName;//商品名称

	/**
	 * This is the price actually charged, and it is kept separate from productOrginalPrice.
	 */
	private double productPrice;//商品样价格，既购买此商品实际要支付的价格

	private double productOrginalPrice;//商品原价
	
	private int count;//购买数量

	private String desription;//单据描述

	
	/**
	 * 获取购买此单据的数量
	 * @return int 购买数量
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 获取本单据描述
	 * @return String 单据描述
	 */
	public String getDescription() {
		return desription;
	}

	/**
	 * 获取产品标识
	 * @return String 产品ID
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * 获取商品名称
	 * @return String 商品名称
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * 获取商品原价
	 * @return double 商品原价
	 */
	public double getProductOrginalPrice() {
		return productOrginalPrice;
	}
	
	/**
	 * 获取商品样价格，既购买此商品实际要支付的价格
	 * @return double 商品样价格
	 */
	public double getProductPrice() {
		return productPrice;
	}

	/**
	 * 获取单据流水号
	 * @return String 单据流水号
	 */
	public String getSerial() {
		return serial;
	}

	/**
	 * 判断数据有效性
	 * @return boolean 是否有效
	 */
	public boolean isValid(){
		return true;
	}
	
	/**
	 * 设置购买此单据的数量
	 * @param count 购买数量
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 设置本单据描述
	 * @param desription 单据描述
	 */
	public void setDesription(String desription) {
		this.desription = desription;
	}

	/**
	 * 设置产品标识
	 * @param productId 产品ID
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * 设置商品名称
	 * @param productName 商品名称
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * 设置商品原价
	 * @param productOrginalPrice 商品原价
	 */
	public void setProductOrginalPrice(double productOrginalPrice) {
		this.productOrginalPrice = productOrginalPrice;
	}

	/**
	 * 设置商品样价格，既购买此商品实际要支付的价格
	 * @param productPrice 商品样价格
	 */
	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	/**
	 * 设置单据流水号
	 * @param serial 单据流水号
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes through the getters, in exactly the order CREATOR reads them back.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(getSerial());
		parcel.writeString(getProductId());
		parcel.writeString(getProductName());
		parcel.writeDouble(getProductPrice());
		parcel.writeDouble(getProductOrginalPrice());
		parcel.writeInt(getCount());
		parcel.writeString(getDescription());
	}
}
