/*
 * Extends a user's basic info with friend-list data: a point value and an emotion, both strings,
 * and an online status as an int. It wraps an NdBaseUserInfo instead of subclassing it. The fields
 * are package-visible, so code in this package can set them directly. The Parcel order is base
 * info, point, emotion, status.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdFriendUserInfo implements Parcelable {
	public static final Parcelable.Creator<NdFriendUserInfo> CREATOR = new Parcelable.Creator<NdFriendUserInfo>(){
		@Override
		public NdFriendUserInfo createFromParcel(Parcel parcel) {
			NdFriendUserInfo fui = new NdFriendUserInfo();
			// The nested NdBaseUserInfo is rebuilt from the class name recorded in the parcel. A
			// null base info written by writeToParcel comes back as null.
			fui.baseUserInfo = parcel.readParcelable(NdFriendUserInfo.class.getClassLoader());
			fui.point = parcel.readString();
			fui.emotion = parcel.readString();
			fui.onlineStatus = parcel.readInt();
			return fui;
		}

		@Override
		public NdFriendUserInfo[] newArray(int size) {
			return null;
		}
	};
	/* package */NdBaseUserInfo baseUserInfo;
	
	/* package */String point;
	
	/* package */String emotion;
	
	/* package */int onlineStatus;
	
	
	public NdBaseUserInfo getBaseUserInfo() {
		return baseUserInfo;
	}
	
	public String getEmotion() {
		return emotion;
	}
	
	public int getOnlineStatus() {
		return onlineStatus;
	}
	
	public String getPoint() {
		return point;
	}
	
	public void setBaseUserInfo(NdBaseUserInfo baseUserInfo) {
		this.baseUserInfo = baseUserInfo;
	}
	
	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}
	
	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}
	
	public void setPoint(String point) {
		this.point = point;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}	
	
	@Override
    public void writeToParcel(Parcel parcel, int arg1) {
	    parcel.writeParcelable(baseUserInfo, 0);
	    parcel.writeString(point);
	    parcel.writeString(emotion);
	    parcel.writeInt(onlineStatus);
    }
}
