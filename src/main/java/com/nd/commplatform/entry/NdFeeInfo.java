/*
 * Describes how an item is charged: the virtual currency, whether it can be redeemed only on the
 * purchasing device, a fee type bit set, and optional details for consumable and subscription
 * billing. feeType combines the FEE_TYPE_* bits, and setFeeType keeps only bits 1, 2 and 4. The
 * object passes through a Parcel, with the consumer and subscribe details nested as Parcelables.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 定义计费类
 *
 */
public class NdFeeInfo implements Parcelable {
	
	public final static int FEE_TYPE_NONE				= 0;
	
	/**
	 * 非消耗品
	 */
	public final static int FEE_TYPE_NON_CONSUMABLE		= 1;
	
	/**
	 * 订阅
	 */
	public final static int FEE_TYPE_SUBSCRIBE			= 2;
	
	/**
	 * 消耗品
	 */
	public final static int FEE_TYPE_CONSUMABLE			= 4;
	
	public static final Parcelable.Creator<NdFeeInfo> CREATOR = new Parcelable.Creator<NdFeeInfo>() {
		
		@Override
		public NdFeeInfo createFromParcel(Parcel parcel) {
			NdFeeInfo fi = new NdFeeInfo();
			// The currency enum is sent with writeSerializable and cast back here. All five values
			// must be read in the order writeToParcel writes them.
			fi.virtualCurrencyType = (NdVirtualCurrency.NdVirtualCurrencyType) parcel.readSerializable();
			fi.limited = (parcel.readInt() != 0);
			// Each nested object is read with its own class's loader. writeParcelable records a
			// null as null, so a missing consumer or subscribe part comes back as null.
			fi.feeInfoConsumer = parcel.readParcelable(NdFeeInfoConsumer.class.getClassLoader());
			fi.feeInfoSubscribe = parcel.readParcelable(NdFeeInfoSubscribe.class.getClassLoader());
			fi.feeType = parcel.readInt();
			return fi;
		}

		@Override
		public NdFeeInfo[] newArray(int size) {
			return null;
		}
	};
	
	
	/**
	 * 默认支付使用的虚拟币种类
	 */
	private NdVirtualCurrency.NdVirtualCurrencyType virtualCurrencyType = NdVirtualCurrency.NdVirtualCurrencyType.BEAN91;	
	
	/**
	 * 特定设备兑换 (true只能通过指定设备才能兑换，默认false)
	 */	
	private boolean limited = false;
	
	/**
	 * 支付类型，为以下几种之一或其组合<br>
	 *FEE_TYPE_NONE					:无<br>
	 *FEE_TYPE_NON_CONSUMABLE		:表示非消耗品<br>
	 *FEE_TYPE_SUBSCRIBE				:表示订阅<br>
	 *FEE_TYPE_CONSUMABLE			:表示消耗品<br>
	 */
	private int feeType = FEE_TYPE_NONE;
	
	private NdFeeInfoConsumer feeInfoConsumer;	
	private NdFeeInfoSubscribe feeInfoSubscribe;
	
	/**
	 * 空的构造函数
	 */
	public NdFeeInfo() {
		super();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取支付的虚拟币类型
	 * @return 虚拟币类型
	 */
	public NdVirtualCurrency.NdVirtualCurrencyType getCurrencyType() {
		return virtualCurrencyType;
	}
	
	/**
	 * 获取FeeInfoConsumer信息
	 * @return FeeInfoConsumer信息
	 */
	public NdFeeInfoConsumer getFeeInfoConsumer() {
		return feeInfoConsumer;
	}

	/**
	 * 获取FeeInfoSubscribe信息
	 * @return FeeInfoSubscribe信息
	 */
	public NdFeeInfoSubscribe getFeeInfoSubscribe() {
		return feeInfoSubscribe;
	}

	/**
	 * 获取支付的类型
	 * @return 支付类型
	 */
	public int getFeeType() {
		return feeType;
	}

	/**
	 * 获取特定设备兑换标志
	 * @return 特定设备兑换标志
	 */
	public boolean isUsableOnlyOnPurchasedDevice() {
		return limited;
	}
	
	/**
	 * 设置FeeInfoConsumer
	 * @param feeInfoConsumer
	 */
	public void setFeeInfoConsumer(NdFeeInfoConsumer feeInfoConsumer) {
		this.feeInfoConsumer = feeInfoConsumer;
	}

	/**
	 * 设置FeeInfoSubscribe
	 * @param feeInfoSubscribe
	 */
	public void setFeeInfoSubscribe(NdFeeInfoSubscribe feeInfoSubscribe) {
		this.feeInfoSubscribe = feeInfoSubscribe;
	}	
	
	/**
	 * 设置计费类型，只保留已定义的类型位
	 * @param feeType
	 */
	public void setFeeType(int feeType) {
		// Builds the value again from the three defined bits, so any other bits are dropped. For
		// example, 7 stays 7, 5 stays 5 (consumable plus non-consumable), and 8 or 16 becomes 0,
		// which is FEE_TYPE_NONE.
		int finalType = 0;
		if((feeType & 1) != 0){
			finalType |= 1;
		}
		if((feeType & 2) != 0){
			finalType |= 2;
		}
		
		if((feeType & 4) != 0){
			finalType |= 4;
		}
	
		this.feeType = finalType; 
	}

	/**
	 * 设置虚拟币支付是否只能在特定设备上才能兑换
	 * @param limited
	 */
	public void setUsableOnlyOnPurchasedDevice(boolean limited) {
		this.limited = limited;
	}

	/**
	 * 选择支付使用的虚拟币种类
	 * @param virtualCurrencyType
	 */
	public void setVirtualCurrencyType(NdVirtualCurrency.NdVirtualCurrencyType virtualCurrencyType) {
		this.virtualCurrencyType = virtualCurrencyType;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeSerializable(virtualCurrencyType);
		parcel.writeInt(limited? 1 : 0);
		// Writes the nested objects with flags 0. A null consumer or subscribe part is allowed
		// here and matches the readParcelable calls in the creator.
		parcel.writeParcelable(feeInfoConsumer, 0);
		parcel.writeParcelable(feeInfoSubscribe, 0);
		parcel.writeInt(feeType);
	}
}
