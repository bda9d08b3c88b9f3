/*
 * Describes one recharge record: a serial, a time, a type and an amount. writeToParcel reads the
 * fields through the getters, and CREATOR fills a fresh instance through the setters; both use the
 * order serial, time, type, amount.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 充值记录
 *
 */
public class NdReChargingRecord implements Parcelable{
	
	/** 充值序列号 */
	private String serial;
	
	/** 充值时间 */
	private String time;
	
	/** 充值类型 */
	private String type;
	
	/** 充值金额 */
	private double beanAmount;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取充值金额
	 * @return 充值金额
	 */
	public double getBeanAmount() {
		return beanAmount;
	}

	/**
	 * 获取充值序列号
	 * @return 充值序列号
	 */
	public String getSerial() {
		return serial;
	}

	/**
	 * 获取充值时间
	 * @return 充值时间
	 */
	public String getTime() {
		return time;
	}

	/**
	 * 获取充值类型
	 * @return 充值类型
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置充值金额
	 * @param beanAmount 充值金额
	 */
	public void setBeanAmount(double beanAmount) {
		this.beanAmount = beanAmount;
	}

	/**
	 * 设置充值序列号
	 * @param serial 充值序列号
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}

	/**
	 * 设置充值时间
	 * @param time 充值时间
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 设置充值类型
	 * @param type 充值类型
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getSerial());
		dest.writeString(getTime());
		dest.writeString(getType());
		// The amount goes out as a double after the three strings, and it must stay last here and
		// in createFromParcel.
		dest.writeDouble(getBeanAmount());
	}
	
	public static final Parcelable.Creator<NdReChargingRecord> CREATOR = new Parcelable.Creator<NdReChargingRecord>() {

		@Override
		public NdReChargingRecord createFromParcel(Parcel source) {
			// Starts from a default instance, so the amount is 0.0 until readDouble fills it. The
			// setters only assign, so the values come back exactly as written.
			NdReChargingRecord reChargingRecord = new NdReChargingRecord();
			reChargingRecord.setSerial(source.readString());
			reChargingRecord.setTime(source.readString());
			reChargingRecord.setType(source.readString());
			reChargingRecord.setBeanAmount(source.readDouble());
			return reChargingRecord;
		}

		@Override
		public NdReChargingRecord[] newArray(int size) {
			return null;
		}
		
	};

}
