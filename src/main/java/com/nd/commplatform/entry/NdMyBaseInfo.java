/*
 * Carries a user's uin, nickname and checksum strings and lets them cross process boundaries as a
 * Parcelable. writeToParcel and createFromParcel both use the order uin, nickname, checksum.
 * Changing one side without the other would put each string into the wrong field on read.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdMyBaseInfo implements Parcelable {
	private String uin;
	private String nickName;
	private String checkSum;
	public static final Creator<NdMyBaseInfo> CREATOR = new Creator<NdMyBaseInfo>() {

		@Override
		public NdMyBaseInfo createFromParcel(Parcel source) {
			NdMyBaseInfo ndMyBaseInfo = new NdMyBaseInfo();
			// Reads straight into the private fields, in the same order writeToParcel wrote them.
			// A null string written earlier comes back as null.
			ndMyBaseInfo.uin = source.readString();
			ndMyBaseInfo.nickName = source.readString();
			ndMyBaseInfo.checkSum = source.readString();
			return ndMyBaseInfo;
		}

		@Override
		public NdMyBaseInfo[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUin() {
		return uin;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUin(String uin) {
		this.uin = uin;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uin);
		dest.writeString(nickName);
		dest.writeString(checkSum);
	}

}
