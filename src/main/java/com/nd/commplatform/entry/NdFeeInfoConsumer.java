/*
 * Holds purchase limits for a consumable item: the most a user may buy within a limit period, the
 * date strings of that period, and the stock count. The constants here give -1 as the value shown
 * when there is no limit. The data passes through a Parcel as buy limit, array length, period
 * strings and stock. The length is written separately so the reader can size its array before
 * filling it.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消耗品支付类型信息
 *
 */
public class NdFeeInfoConsumer implements Parcelable{
	
	/**
	 * 消耗品不限购时，库存显示负1
	 */
	public final static int StockCount_Infinity			= -1;
	
	/**
	 * 消耗品不限购时，用户限购显示负1
	 */
	public final static int BuyLimitPerUser_Infinity	= -1;
	
	public static final Parcelable.Creator<NdFeeInfoConsumer> CREATOR = new Parcelable.Creator<NdFeeInfoConsumer>() {
		
		@Override
		public NdFeeInfoConsumer createFromParcel(Parcel parcel) {
			NdFeeInfoConsumer ifc = new NdFeeInfoConsumer();
			ifc.buyLimitPerUser = parcel.readInt();
			
			// readStringArray fills an array that must already have the right length, so the count
			// written by writeToParcel is read first. A null array on the sending side arrives
			// here as an empty array.
			int len = parcel.readInt();
			ifc.limitTimePeriod = new String[len];
			parcel.readStringArray(ifc.limitTimePeriod);
			
			ifc.stockCount = parcel.readInt();
			return ifc;
		}

		@Override
		public NdFeeInfoConsumer[] newArray(int size) {
			return null;
		}
	};

	/**
	 * 限购期当中最多购买数量
	 */	
	private int buyLimitPerUser;
	
	/**
	 * 限购周期日期字符串数组
	 */
	private String[] limitTimePeriod;
	
	/**
	 * 商品库存数量(-1为不限购)
	 */
	private int stockCount;
	
	public NdFeeInfoConsumer() {
		super();
	}

	/**
	 * 获取限购期当中最多购买数量
	 * @return 最多购买数量
	 */
	public int getBuyLimitPerUser() {
		return buyLimitPerUser;
	}

	/**
	 * 获取限购期限
	 * @return 限购周期
	 */
	public String[] getLimitTimePeriod() {
		return limitTimePeriod;
	}
	
	/**
	 * 获取商品库存数量(-1为不限购)
	 * @return 库存数量
	 */
	public int getStockCount() {
		return stockCount;
	}	
	
	/**
	 * 设置限购期当中最多购买数量
	 * @param buyLimitPerUser
	 */
	public void setBuyLimitPerUser(int buyLimitPerUser) {
		this.buyLimitPerUser = buyLimitPerUser;
	}

	/**
	 * 设置消耗品限购时间
	 * @param limitTimePeriod 限购周期
	 */
	public void setLimitTimePeriod(String[] limitTimePeriod) {
		this.limitTimePeriod = limitTimePeriod;
	}

	/**
	 * 设置商品库存数量(-1为不限购)
	 * @param stockCount
	 */
	public void setStockCount(int stockCount) {
		this.stockCount = stockCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeInt(buyLimitPerUser);
		// Replaces a null array with an empty one, so the length prefix always matches the array
		// that is written.
		String[] period = limitTimePeriod != null ? limitTimePeriod : new String[0];
		parcel.writeInt(period.length);
		parcel.writeStringArray(period);
		parcel.writeInt(stockCount);
	}
}
