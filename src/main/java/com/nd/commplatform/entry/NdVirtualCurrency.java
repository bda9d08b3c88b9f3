package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable value for one virtual currency: name, ratio, unit and type. The fields go through a
 * Parcel in one fixed order.
 */
public class NdVirtualCurrency implements Parcelable{
	private String name; // 名称
	private int ratio; // 比率
	private String unit; // 单位
	private NdVirtualCurrencyType currencyType; // 类型

	public enum NdVirtualCurrencyType {
		BEAN91, // 平台虚拟币
		CUSTOM // 自定义虚拟货币
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the ratio
	 */
	public int getRatio() {
		return ratio;
	}

	/**
	 * @return the type
	 */
	public NdVirtualCurrencyType getType() {
		return currencyType;
	}

	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param ratio
	 *            the ratio to set
	 */
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	/**
	 * @param currencyType
	 *            the type to set
	 */
	public void setType(NdVirtualCurrencyType currencyType) {
		this.currencyType = currencyType;
	}

	/**
	 * @param unit
	 *            the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order (name, ratio, unit, type) must match the read order in createFromParcel, or
		// fields come back shifted.
		dest.writeString(name);
		dest.writeInt(ratio);
		dest.writeString(unit);
		// The enum goes in as a Serializable, so a null type comes back as null.
		dest.writeSerializable(currencyType);
	}

	public static final Creator<NdVirtualCurrency> CREATOR = new Creator<NdVirtualCurrency>() {
		public NdVirtualCurrency createFromParcel(Parcel in) {
			NdVirtualCurrency ndVirtualCurrency = new NdVirtualCurrency();
			ndVirtualCurrency.name = in.readString();
			ndVirtualCurrency.ratio = in.readInt();
			ndVirtualCurrency.unit = in.readString();
			// This cast relies on writeToParcel having put an NdVirtualCurrencyType, or null, at
			// this position.
			ndVirtualCurrency.currencyType = (NdVirtualCurrencyType) in.readSerializable();
			return ndVirtualCurrency;
		}

		@Override
		public NdVirtualCurrency[] newArray(int size) {
			return null;
		}
	};
}
