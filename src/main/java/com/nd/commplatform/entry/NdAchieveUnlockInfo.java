/*
 * Holds the result of unlocking one achievement: its id, its current value and the text to show.
 * It can be passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the three values in the same order (string, long, string),
 * because a Parcel keeps no field names.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdAchieveUnlockInfo implements Parcelable{
	
	public static final Parcelable.Creator<NdAchieveUnlockInfo> CREATOR = new Parcelable.Creator<NdAchieveUnlockInfo>(){
		@Override
		public NdAchieveUnlockInfo createFromParcel(Parcel parcel) {
			NdAchieveUnlockInfo ai = new NdAchieveUnlockInfo();
			ai.achievementId = parcel.readString();
			// readLong takes the full eight bytes that writeLong wrote, so the following
			// readString starts at the right place. Reading an int here would misalign
			// displayText.
			ai.currentValue = parcel.readLong();
			ai.displayText = parcel.readString();
			return ai;
		}

		@Override
		public NdAchieveUnlockInfo[] newArray(int size) {
			return null;
		}
		
	};
	
	/**
	 * 成就ID
	 */
	private String achievementId;
	
	/**
	 * 成就当前值
	 */
	private long currentValue;
	
	/**
	 * 显示的解锁信息
	 */
	private String displayText;
	
	public NdAchieveUnlockInfo() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public long getCurrentValue() {
		return currentValue;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setAchievementId(String achievementId) {
		this.achievementId = achievementId;
	}

	public void setCurrentValue(long currentValue) {
		this.currentValue = currentValue;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// Any change to this order, or to the type of a field, must be made in createFromParcel
		// above as well.
		parcel.writeString(achievementId);
		parcel.writeLong(currentValue);
		parcel.writeString(displayText);
	}

}
