/*
 * Holds one payment record (serial, app name, product name, time string, item count and amount)
 * and parcels it. writeToParcel goes through the getters and createFromParcel through the setters,
 * both in the order serial, app name, product name, time, count, amount, so the two must change
 * together.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdPayRecord implements Parcelable {

	/**
	 * Any of the strings may be null, since Parcel string writes and reads keep null as null.
	 */
	private String serial;
	private String appName;
	private String productName;
	private String time;
	private int count;
	private double pay91Bean;
	public static final Creator<NdPayRecord> CREATOR = new Creator<NdPayRecord>() {

		@Override
		public NdPayRecord createFromParcel(Parcel source) {
			NdPayRecord ndPayRecord = new NdPayRecord();
			ndPayRecord.setSerial(source.readString());
			ndPayRecord.setAppName(source.readString());
			ndPayRecord.setProductName(source.readString());
			ndPayRecord.setTime(source.readString());
			// Count and amount are read as int and double to match writeInt and writeDouble.
			// Reading them with other types would misalign all data that follows in the parcel.
			ndPayRecord.setCount(source.readInt());
			ndPayRecord.setPay91Bean(source.readDouble());
			return ndPayRecord;
		}

		@Override
		public NdPayRecord[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAppName() {
		return appName;
	}

	public int getCount() {
		return count;
	}

	public double getPay91Bean() {
		return pay91Bean;
	}

	public String getProductName() {
		return productName;
	}


	public String getSerial() {
		return serial;
	}

	public String getTime() {
		return time;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPay91Bean(double pay91Bean) {
		this.pay91Bean = pay91Bean;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getSerial());
		dest.writeString(getAppName());
		dest.writeString(getProductName());
		dest.writeString(getTime());
		dest.writeInt(getCount());
		dest.writeDouble(getPay91Bean());
	}

}
